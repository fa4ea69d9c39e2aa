// Stand-in for the IntelliJ Platform's ToolWindowManagerListener: hears when tool windows are shown or hidden.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.messages.Topic

interface ToolWindowManagerListener {
    fun stateChanged(toolWindowManager: ToolWindowManager) {}

    companion object {
        @JvmField
        val TOPIC = Topic("tool window events", ToolWindowManagerListener::class.java)
    }
}
