/*
 * Shows a popup list of up to 50 stored conversation names above the chat component. When one is
 * picked, it closes the popup and hands the matching session to ChatSessionLoadRequestListener for
 * the manager's project. The names appear in the order getChatSessions returns them.
 */
package com.github.cyvotia.chat.window.actions

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.chat.session.ChatSession
import com.github.cyvotia.chat.session.ChatSessionController
import com.github.cyvotia.chat.session.component.ChatSessionComponent
import com.github.cyvotia.chat.session.listener.ChatSessionLoadRequestListener
import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.ui.popup.showAbove
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.popup.JBPopupFactory
import javax.swing.JList
import javax.swing.ListSelectionModel
import javax.swing.SwingUtilities

/**
 * Lists the stored conversations, most recently active first; picking one shows it.
 */
class ConversationHistoryAction(
    private val controller: ChatSessionController,
    private val component: ChatSessionComponent,
) : AnAction(
    CopilotBundle.get("copilot.chat.session.action.history"),
    CopilotBundle.get("copilot.chat.session.action.history.description"),
    CopilotIcons.History,
) {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        val manager = controller.chatSessionManager
        val sessions = manager.getChatSessions(HISTORY_SIZE)
        // Row i shows sessions[i].name, so the listener can index sessions with the selected row.
        val list = JList(sessions.map { it.name.value }.toTypedArray()).apply { selectionMode = ListSelectionModel.SINGLE_SELECTION }
        val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(list, list).createPopup()
        list.addListSelectionListener {
            // Skips intermediate events while the selection is still moving, and the -1 index of
            // an empty selection, so sessions is never indexed out of range.
            if (it.valueIsAdjusting || list.selectedIndex < 0) return@addListSelectionListener
            popup.cancel()
            load(manager.project, sessions[list.selectedIndex])
        }
        // Deferred to a later event-queue pass, after actionPerformed has returned.
        SwingUtilities.invokeLater { popup.showAbove(component) }
    }

    private fun load(project: com.intellij.openapi.project.Project, session: ChatSession) =
        ChatSessionLoadRequestListener.onSessionLoadRequest(project, session)

    private companion object {
        // Upper bound handed to getChatSessions.
        const val HISTORY_SIZE = 50
    }
}
