// Stand-in for the host IDE's LafManager: switches the Swing look and feel and announces it on the application bus.
package com.intellij.ide.ui

import com.intellij.openapi.application.ApplicationManager
import java.awt.Window
import javax.swing.SwingUtilities
import javax.swing.UIManager

class LafManager private constructor() {
    fun setLookAndFeel(className: String) {
        UIManager.setLookAndFeel(className)
        Window.getWindows().forEach { SwingUtilities.updateComponentTreeUI(it) }
        ApplicationManager.getApplication().messageBus.syncPublisher(LafManagerListener.TOPIC).lookAndFeelChanged(this)
    }

    companion object {
        private val instance = LafManager()

        @JvmStatic
        fun getInstance(): LafManager = instance
    }
}
