/*
 * Tracks one user's edit sessions in a project and routes their queries to per-session
 * controllers. At construction it restores the user's last active persisted session, or creates
 * and persists a new one, and makes its controller current. It then subscribes to bus events for
 * queries, outside entry points and working-set changes until the project is disposed. Events for
 * another project or a non-current session are dropped. Accepted queries go through sendMessage,
 * which builds an EditMessage, adds a response placeholder to the session view, runs the request
 * through the controller and hands the resulting turn to persistence on a pooled thread.
 */
package com.github.cyvotia.edit.session

import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.session.persistence.Client
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.edit.input.EditUserMessageListener
import com.github.cyvotia.edit.input.EntryPointListener
import com.github.cyvotia.edit.message.EditMessage
import com.github.cyvotia.edit.message.workingSet.toFileEditReferences
import com.github.cyvotia.edit.session.persistence.editSessionPersistenceService
import com.github.cyvotia.edit.session.persistence.getLastActiveSession
import com.github.cyvotia.edit.session.persistence.toEditSession
import com.github.cyvotia.edit.session.persistence.toPersistedEditSession
import com.github.cyvotia.edit.session.persistence.toPersistedEditTurns
import com.github.cyvotia.edit.workingSet.EditFileInWorkingSetAdditionListener
import com.github.cyvotia.edit.workingSet.EditFileInWorkingSetRemovalListener
import com.github.cyvotia.edit.workingSet.FileInWorkingSetComponent
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.platform.utils.onDisposed
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.application
import com.intellij.util.messages.MessageBusConnection

/**
 * The client, logger and model service have defaults, so callers normally pass only the project
 * and user.
 */
internal class EditSessionManager(
    override val project: Project,
    private val user: GitHubUser,
    private val client: Client = Client(),
    private val log: Logger = GitHubLogger(EditSessionManager::class.java),
    private val copilotModelService: CopilotModelService = CopilotModelService(),
) :
    SessionManager,
    EditUserMessageListener,
    EditFileInWorkingSetAdditionListener,
    EditFileInWorkingSetRemovalListener,
    EntryPointListener {
    private val persistenceService = project.editSessionPersistenceService()

    /**
     * Holds every controller built by newEditSessionController, and getControllerForEditSession
     * searches it by session id to reuse one.
     */
    private val editSessionsControllers = mutableListOf<EditSessionController>()

    /**
     * Holds ids of locked sessions, and sendMessage refuses a new query for any id in here unless
     * cancelActiveResponses is set.
     */
    private val editSessionLocks = mutableSetOf<String>()

    private val lockListeners = mutableListOf<EditLockListener>()
    private val unlockListeners = mutableListOf<EditUnlockListener>()

    /**
     * Assigned first in init, before any bus subscription, so every event handler can read it.
     */
    var currentEditSessionController: EditSessionController

    /**
     * Each bus connection is kept so dispose can disconnect it, and each stays null until init
     * registers it.
     */
    private var messageListener: MessageBusConnection? = null
    private var entryPointListener: MessageBusConnection? = null
    private var fileInWorkingSetAdditionListener: MessageBusConnection? = null
    private var fileInWorkingSetRemovalListener: MessageBusConnection? = null

    init {
        currentEditSessionController = getOrCreateEditSession()
        messageListener = EditUserMessageListener.register(this)
        entryPointListener = EntryPointListener.register(this)
        fileInWorkingSetAdditionListener = EditFileInWorkingSetAdditionListener.register(this)
        fileInWorkingSetRemovalListener = EditFileInWorkingSetRemovalListener.register(this)
        // Tying dispose to project disposal releases all four subscriptions together with the
        // project.
        project.onDisposed { dispose() }
    }

    fun dispose() {
        messageListener?.disconnect()
        entryPointListener?.disconnect()
        fileInWorkingSetAdditionListener?.disconnect()
        fileInWorkingSetRemovalListener?.disconnect()
    }

    /**
     * A controller made here is not set active, so the current controller and input focus stay
     * unchanged.
     */
    fun getControllerForEditSession(editSession: EditSession): EditSessionController {
        return editSessionsControllers.find { it.session.id == editSession.id }
            ?: newEditSessionController(editSession, false)
    }

    /**
     * Called when the user adds a file to the working set in this current Edit Session
     */
    override fun onWorkingSetAddition(project: Project, virtualFile: VirtualFile) {
        if (this.project != project) return
        // A file already in the working set is not added a second time.
        if (currentEditSessionController.currentWorkingSet.contains(virtualFile)) return
        // Files whose type is binary never enter the working set.
        if (virtualFile.fileType.isBinary) return
        currentEditSessionController.addWorkingSetItem(virtualFile)
    }

    /**
     * Called when the user removes a file from the working set in this current Edit Session
     */
    override fun onWorkingSetRemoval(fileComponent: FileInWorkingSetComponent) {
        if (this.project != fileComponent.project) return
        // The removal is skipped when the file is not in the current working set.
        if (currentEditSessionController.currentWorkingSet.contains(fileComponent.virtualFile)) {
            currentEditSessionController.removeWorkingSetItem(fileComponent.virtualFile)
        }
    }

    /**
     * Called when an Edit request arrives from an entry point outside the edit input panel
     */
    override fun onEntryPoint(
        content: String,
        project: Project?,
    ) {
        // A null project never equals this.project, so such a request is ignored.
        if (this.project != project) return
        ensureEditWindowIsOpen()
        sendMessage(content, currentEditSessionController.session)
    }

    /**
     * When entered from an outside context we need to show the chat window for the user to access basic query
     * components
     */
    private fun ensureEditWindowIsOpen() {
        val toolWindowManager = ToolWindowManager.getInstance(project)
        // The tool window is looked up by this id, and if none is registered or it is already
        // visible, nothing happens.
        val toolWindow = toolWindowManager.getToolWindow("GitHub Copilot Chat")
        if (toolWindow != null && !toolWindow.isVisible) {
            toolWindow.show(null)
        }
    }

    /**
     * Called when the user interacts with the input panel and provides an Edit query to Copilot
     */
    override fun onUserMessage(
        content: String,
        editSession: EditSession,
        model: String?,
    ) {
        // A query from any session other than the current one is dropped, and the working set is
        // copied with toList before being sent.
        if (editSession.id != currentEditSessionController.session.id) return
        sendMessage(content, editSession, currentEditSessionController.currentWorkingSet.toList(), model)
    }

    private fun sendMessage(
        content: String,
        editSession: EditSession,
        workingSet: List<VirtualFile>? = null,
        model: String? = null,
        cancelActiveResponses: Boolean = false,
    ) {
        // With the default cancelActiveResponses of false, a locked session drops the query; with
        // true, active responses are stopped and the query goes ahead.
        if (editSession.isLocked() && !cancelActiveResponses) return

        if (cancelActiveResponses) {
            editSession.controller?.stopActiveResponses()
        }

        val controller = editSession.controller as EditSessionController

        // A null working set, as on the entry-point path, becomes an empty reference list.
        val message =
            EditMessage(
                ChatMessageType.QUERY,
                editSession.user,
                content,
                workingSet = workingSet?.toFileEditReferences() ?: emptyList(),
                model = model,
            )

        // The placeholder returned here is passed to the Copilot progress handler, and its
        // editMessage is later paired with the query for persistence.
        val copilotMessageComponent =
            controller.component.editSessionComponent.addUserMessageWithResponsePlaceholder(message)

        controller.executeRequest(
            message,
            listOf(
                UserEditMessageComponentProgressHandler(message),
                CopilotEditMessageComponentProgressHandler(copilotMessageComponent, controller),
            ),
        ) {
            // The query and the placeholder's message are turned into turns for this session id,
            // and only the first one, if any, is written.
            listOf(
                message,
                copilotMessageComponent.editMessage,
            ).toPersistedEditTurns(editSession.id).firstOrNull()?.let {
                // Persistence runs on a pooled thread, so the storage write is not done on the
                // UI thread.
                application.executeOnPooledThread(
                    Runnable {
                        // The write runs on a pooled thread, so the callback returns without
                        // waiting for storage.
                        persistenceService.createTurn(it)
                    },
                )
            }
        }
    }

    /**
     * Returns a controller for the user's last active edit session, or creates a new session if none exists
     * @return The controller of the active edit session
     */
    private fun getOrCreateEditSession(): EditSessionController {
        // If either the last-session lookup or its conversion yields null, a fresh session is
        // created, and a restored session becomes current through the default setActive of true.
        return persistenceService.getLastActiveSession(user.name)?.toEditSession(user)?.let(::newEditSessionController)
            ?: newEditSession()
    }

    /**
     * Creates and persists a new edit session for the current user and project and sets it as the current session
     *
     * @return The controller of the newly created edit session
     */
    fun newEditSession(): EditSessionController {
        log.info("New edit session requested")

        // The session is persisted before its controller is built, tagged with the project and
        // client.
        return newEditSessionController(EditSession(user = user).also {
            persistenceService.createSession(it.toPersistedEditSession(project, client))
        })
    }

    /**
     * Only persisted sessions are deleted, while cached controllers and the current controller are
     * left as they are.
     */
    override fun deleteAllEditSessions() = persistenceService.deleteAllSessions()

    /**
     * The limit is passed straight to the service, and each persisted row is rebuilt with this
     * manager's user.
     */
    override fun getEditSessions(limit: Int?): List<EditSession> =
        persistenceService.listSessions(
            user.name,
            limit = limit,
        ).map { it.toEditSession(user) }

    private fun newEditSessionController(
        editSession: EditSession,
        setActive: Boolean = true,
    ): EditSessionController {
        val controller =
            EditSessionController(
                this,
                persistenceService,
                editSession,
                copilotModelService,
            )
        // Adding the controller and switching the current one happen under the list's monitor, and
        // the new current session's input panel gets focus.
        synchronized(editSessionsControllers) {
            editSessionsControllers.add(controller)

            if (setActive) {
                currentEditSessionController = controller
                controller.component.editSessionComponent.focusInputPanel()
            }
        }
        return controller
    }

    override fun deleteEditSession(editSession: EditSession) {
        // Active responses are stopped before the controller destroys the session and the stored
        // session is removed by id.
        editSession.controller?.stopActiveResponses()
        editSession.controller?.destroyEditSession()
        persistenceService.deleteSession(editSession.id)
    }

    override fun lockSession(editSession: EditSession) {
        // Listeners are notified while the lock set's monitor is held, so a listener that calls
        // back into lockSession or unlockSession from another thread waits.
        synchronized(editSessionLocks) {
            editSessionLocks.add(editSession.id)
            lockListeners.forEach { it.onLock(editSession) }
        }
    }

    override fun unlockSession(editSession: EditSession) {
        synchronized(editSessionLocks) {
            // Unlock listeners are notified even when the session was not locked.
            if (editSession.isLocked()) {
                editSessionLocks.remove(editSession.id)
            }
            unlockListeners.forEach { it.onUnlock(editSession) }
        }
    }

    /**
     * Locks are matched by session id, so two EditSession objects sharing an id share one lock.
     */
    private fun EditSession.isLocked(): Boolean = editSessionLocks.contains(id)

    override fun isUnlocked(editSession: EditSession): Boolean = !editSession.isLocked()

    /**
     * Listeners are only appended, so the same listener added twice is notified twice.
     */
    override fun addUnlockListener(editUnlockListener: EditUnlockListener) {
        unlockListeners.add(editUnlockListener)
    }

    override fun addLockListener(editLockListener: EditLockListener) {
        lockListeners.add(editLockListener)
    }
}
