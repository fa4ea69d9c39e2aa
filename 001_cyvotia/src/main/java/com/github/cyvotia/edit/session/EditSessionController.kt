package com.github.cyvotia.edit.session

import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.edit.session.component.EditSessionComponent
import com.github.cyvotia.edit.session.component.EditSessionTransitionalComponent
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.intellij.openapi.vfs.VirtualFile

class EditSessionController(
    override val editSessionManager: SessionManager,
    override val session: EditSession,
    private val copilotModelService: CopilotModelService,

    private val log: Logger = GitHubLogger(EditSessionController::class.java)
) : SessionController() {
    private val component: EditSessionTransitionalComponent

    val currentWorkingSet: Set<VirtualFile>
        get() = session.workingSet

    init {
        // Links the session back to this controller; creating another controller for the same
        // session replaces that link.
        session.controller = this

        this.component = EditSessionTransitionalComponent(
            EditSessionComponent(
                this,
                copilotModelService
            )
        )
    }

    public fun getComponent() = component

    override fun unlockSession() {
        editSessionManager.unlockSession(session)
    }

    override fun lockSession() {
        editSessionManager.lockSession(session)
    }

    override fun isUnlocked(editSession: EditSession) = editSessionManager.isUnlocked(editSession)


    fun reset() {
        // Clears the stored input and the visible text area together so they stay in step; input
        // becomes empty, not null.
        session.input = ""
        component.editSessionComponent.inputPanel.textInputArea.text = ""
    }

    override val sessionInput: String?
        get() = session.input

    override fun updateInput(input: String?) {
        // Null and empty text differ here, so switching between them still counts as a change.
        if (session.input != input) {
            session.input = input
        }
    }
}
