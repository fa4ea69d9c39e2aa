// Stand-in for the host IDE's LafManagerListener: told when the look and feel changes.
package com.intellij.ide.ui

import com.intellij.util.messages.Topic

fun interface LafManagerListener {
    fun lookAndFeelChanged(source: LafManager)

    companion object {
        @JvmField
        val TOPIC = Topic("look and feel changed", LafManagerListener::class.java)
    }
}
