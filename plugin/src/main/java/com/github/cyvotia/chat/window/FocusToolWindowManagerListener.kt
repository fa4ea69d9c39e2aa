/*
 * A tool window listener that moves keyboard focus when the active tool window switches to the
 * chat window. Focus goes into the input panel of the selected tab: the edit session for the
 * Copilot Edits tab, and the current chat session otherwise.
 */
package com.github.cyvotia.chat.window

import com.github.cyvotia.chat.session.ChatSessionManager
import com.github.cyvotia.edit.session.EditSessionManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener

class FocusToolWindowManagerListener internal constructor(
    private val chatSessionManager: ChatSessionManager,
    private val editSessionManager: EditSessionManager? = null
) : ToolWindowManagerListener {
    private var previousActiveWindowId: String = ""

    override fun stateChanged(toolWindowManager: ToolWindowManager) {
        // Acts only when the active window id changes, so repeated state events for the same
        // window do not steal focus again.
        if (previousActiveWindowId != toolWindowManager.activeToolWindowId) {
            previousActiveWindowId = "${toolWindowManager.activeToolWindowId}"
            if (previousActiveWindowId == "GitHub Copilot Chat") {
                val toolWindow = toolWindowManager.getToolWindow("GitHub Copilot Chat")
                val contentManager = toolWindow?.contentManager
                // Focus is requested later on the event dispatch thread, outside this listener
                // call.
                ApplicationManager.getApplication().invokeLater {
                    val selectedContent = contentManager?.selectedContent
                    if (selectedContent?.tabName == "Copilot Edits") {
                        editSessionManager?.currentEditSessionController?.component?.editSessionComponent?.focusInputPanel()
                    } else {
                        chatSessionManager.currentChatSessionController.component.chatSessionComponent.focusInputPanel()
                    }
                }
            }
        }
        super.stateChanged(toolWindowManager)
    }
}
