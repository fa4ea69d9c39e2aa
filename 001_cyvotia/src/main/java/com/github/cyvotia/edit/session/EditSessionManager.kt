package com.github.cyvotia.edit.session

import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.edit.input.EditUserMessageListener
import com.github.cyvotia.edit.input.EntryPointListener
import com.github.cyvotia.edit.message.EditMessage
import com.github.cyvotia.edit.message.workingSet.virtualFilesToFileEditReferences
import com.github.cyvotia.edit.workingSet.EditFileInWorkingSetAdditionListener
import com.github.cyvotia.edit.workingSet.EditFileInWorkingSetRemovalListener
import com.github.cyvotia.edit.workingSet.FileInWorkingSetComponent
import com.github.cyvotia.github.feature.FeatureFlagManager
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.platform.utils.onDisposed
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.messages.MessageBusConnection

/**
 * Owns the edit session controllers for one project. Bus events for another project are ignored,
 * and locks are kept per session id.
 */
class EditSessionManager(
    override val project: Project,
    private val user: GitHubUser,
    private val log: Logger = GitHubLogger(EditSessionManager::class.java),
    private val copilotModelService: CopilotModelService = CopilotModelService(),
) :
    SessionManager,
    EditUserMessageListener,
    EditFileInWorkingSetAdditionListener,
    EditFileInWorkingSetRemovalListener,
    EntryPointListener {
    private val editSessionsControllers: MutableList<EditSessionController> = mutableListOf()
    /**
     * Holds the ids of locked sessions. A message for a locked session is dropped unless active
     * responses are being cancelled.
     */
    private val editSessionLocks: MutableSet<String> = mutableSetOf()
    private val lockListeners: MutableList<EditLockListener> = mutableListOf()
    private val unlockListeners: MutableList<EditUnlockListener> = mutableListOf()

    var currentEditSessionController: EditSessionController
    private var messageListener: MessageBusConnection? = null
    private var entryPointListener: MessageBusConnection? = null
    private var fileInWorkingSetAdditionListener: MessageBusConnection? = null
    private var fileInWorkingSetRemovalListener: MessageBusConnection? = null

    init {
        // Set before the listeners register, so every handler finds a current controller.
        currentEditSessionController = getOrCreateEditSession()

        messageListener = EditUserMessageListener.register(this)
        entryPointListener = EntryPointListener.register(this)
        fileInWorkingSetAdditionListener = EditFileInWorkingSetAdditionListener.register(this)
        fileInWorkingSetRemovalListener = EditFileInWorkingSetRemovalListener.register(this)

        // Disconnects all four bus connections when the project is disposed.
        project.onDisposed({ dispose() })
    }

    fun dispose() {
        messageListener?.disconnect()
        entryPointListener?.disconnect()
        fileInWorkingSetAdditionListener?.disconnect()
        fileInWorkingSetRemovalListener?.disconnect()
    }

    fun getControllerForEditSession(editSession: EditSession): EditSessionController {
        // A session without a controller gets a new one that is registered but not made current.
        return editSessionsControllers.find { it.session.id == editSession.id }
            ?: newEditSessionController(editSession, false)
    }

    override fun onWorkingSetAddition(project: Project, virtualFile: VirtualFile) {
        if (this.project != project) {
            return
        }

        // A file already in the set is skipped, so the panel never lists it twice.
        if (this.currentEditSessionController.currentWorkingSet.contains(virtualFile)) {
            return
        }

        // Binary files are never added to a working set.
        if (virtualFile.fileType.isBinary) {
            return
        }

        this.currentEditSessionController.currentWorkingSet
            .add(virtualFile)
        this.currentEditSessionController
            .component
            .editSessionComponent
            .inputPanel
            .workingSetPanel.vm.addItem(
                virtualFile
            )
    }

    override fun onWorkingSetRemoval(fileComponent: FileInWorkingSetComponent) {
        if (this.project != fileComponent.project) {
            return
        }

        if (this.currentEditSessionController.currentWorkingSet.contains(fileComponent.virtualFile)) {
            this.currentEditSessionController.currentWorkingSet.remove(fileComponent.virtualFile)
        }

        // The panel item is removed even when the file was not in the set.
        this.currentEditSessionController
            .component
            .editSessionComponent
            .inputPanel
            .workingSetPanel.vm.removeItem(
                fileComponent.virtualFile
            )
    }

    override fun onEntryPoint(content: String, project: Project?) {
        if (this.project != project) {
            return
        }

        // The window is shown before the flag check, so it opens even when edit is off. A null
        // featureFlags does not count as disabled.
        ensureEditWindowIsOpen()
        if (FeatureFlagManager.featureFlags?.isEditEnabled == false) {
            return
        }

        // Entry-point text goes to the current session with no working set and no model.
        sendMessage(content, this.currentEditSessionController.session)
    }

    private fun ensureEditWindowIsOpen() {
        val toolWindowManager = ToolWindowManager.getInstance(project)
        val toolWindow = toolWindowManager.getToolWindow("GitHub Copilot Chat") ?: return
        if (!toolWindow.isVisible) {
            toolWindow.show(null)
        }
    }

    override fun onUserMessage(content: String, editSession: EditSession, model: String?) {
        // Only the current session's messages are sent; messages for other sessions are dropped.
        if (editSession.id != this.currentEditSessionController.session.id) {
            return
        }

        sendMessage(content, editSession, this.currentEditSessionController.currentWorkingSet.toList(), model)
    }

    private fun sendMessage(
        content: String,
        editSession: EditSession,
        workingSet: List<VirtualFile>? = null,
        model: String? = null,
        cancelActiveResponses: Boolean = false,
    ) {
        // A locked session silently drops the message, unless cancelling first stops its running
        // responses.
        if (isLocked(editSession) && !cancelActiveResponses) {
            return
        }

        if (cancelActiveResponses) {
            editSession.controller?.stopActiveResponses()
        }

        // The session must already have an EditSessionController, or this cast throws.
        val controller = editSession.controller as EditSessionController

        val message = EditMessage(
            type = ChatMessageType.QUERY,
            user = editSession.user,
            content = content,
            workingSet = workingSet?.let { virtualFilesToFileEditReferences(it) } ?: emptyList(),
            model = model,
        )

        // The placeholder is added before the request starts, so the progress handler has a
        // component to fill.
        val copilotMessageComponent = controller.component.editSessionComponent.addUserMessageWithResponsePlaceholder(
            message
        )

        val workingSetViewModel = controller.component.editSessionComponent.inputPanel.workingSetPanel.vm

        controller.executeRequest(
            message,
            listOf(CopilotEditMessageComponentProgressHandler(copilotMessageComponent, controller, workingSetViewModel))
        )
    }

    private fun getOrCreateEditSession(): EditSessionController {
        val lastActiveSession = null

        return newEditSession()
    }

    fun newEditSession(): EditSessionController {
        log.info("New edit session requested")
        val session = EditSession(user = user)

        return newEditSessionController(session)
    }

    private fun newEditSessionController(
        session: EditSession,
        setActive: Boolean = true,
    ): EditSessionController {
        val controller = EditSessionController(
            sessionManager = this,
            session = session,
            copilotModelService = copilotModelService,
        )

        // With setActive, registering, switching the current controller and focusing its input all
        // happen under one lock.
        synchronized(editSessionsControllers) {
            editSessionsControllers.add(controller)

            if (setActive) {
                currentEditSessionController = controller
                controller.component.editSessionComponent.focusInputPanel()
            }
        }

        return controller
    }

    override fun lockSession(editSession: EditSession) {
        synchronized(editSessionLocks) {
            editSessionLocks.add(editSession.id)
            // Lock listeners run while editSessionLocks is held.
            lockListeners.forEach { it.onLock(editSession) }
        }
    }

    override fun unlockSession(editSession: EditSession) {
        synchronized(editSessionLocks) {
            if (isLocked(editSession)) {
                editSessionLocks.remove(editSession.id)
            }
            // Unlock listeners fire even if the session was not locked.
            unlockListeners.forEach { it.onUnlock(editSession) }
        }
    }

    private fun isLocked(editSession: EditSession): Boolean {
        return editSessionLocks.contains(editSession.id)
    }

    override fun isUnlocked(editSession: EditSession): Boolean {
        return !isLocked(editSession)
    }

    override fun addUnlockListener(editUnlockListener: EditUnlockListener) {
        unlockListeners.add(editUnlockListener)
    }

    override fun addLockListener(editLockListener: EditLockListener) {
        lockListeners.add(editLockListener)
    }
}
