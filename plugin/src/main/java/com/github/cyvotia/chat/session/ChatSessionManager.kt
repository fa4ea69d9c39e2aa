/*
 * Tracks the chat sessions of one project and user. It keeps a controller for each open session,
 * chooses the current one, and routes message-bus events to it: user messages, entry points,
 * delete and rename requests, ratings, and reference additions and removals. On construction it
 * resumes the last active persisted session, or creates and persists a new one, then subscribes to
 * each topic; dispose disconnects those subscriptions and the persistence service, and runs when
 * the project is disposed. Outgoing messages pass through sendMessage, which checks the
 * per-session lock set, builds a query ChatMessage and hands it to the controller along with
 * persistence, UI and follow-up progress handlers. Deleting the current session, or all sessions,
 * publishes a create request so that a new session replaces it.
 */
package com.github.cyvotia.chat.session

import com.github.cyvotia.chat.agent.RemoteAgent
import com.github.cyvotia.chat.agent.RemoteAgentService
import com.github.cyvotia.chat.agent.getRemoteAgentBySlug
import com.github.cyvotia.chat.conversation.agent.rpc.ConfirmationResponse
import com.github.cyvotia.chat.input.EntryPointListener
import com.github.cyvotia.chat.input.UserMessageListener
import com.github.cyvotia.chat.message.ChatFollowUp
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.message.references.virtualFilesToFileChatReferences
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.rating.MessageRatingListener
import com.github.cyvotia.chat.references.ChatReferenceAdditionListener
import com.github.cyvotia.chat.references.ChatReferenceRemovalListener
import com.github.cyvotia.chat.references.ReferenceComponent
import com.github.cyvotia.chat.session.listener.AllChatSessionsDeleteRequestListener
import com.github.cyvotia.chat.session.listener.ChatSessionCreateRequestListener
import com.github.cyvotia.chat.session.listener.ChatSessionDeleteRequestListener
import com.github.cyvotia.chat.session.listener.ChatSessionRenameRequestListener
import com.github.cyvotia.chat.session.persistence.Client
import com.github.cyvotia.chat.session.persistence.chatSessionsPersistenceService
import com.github.cyvotia.chat.session.persistence.getLastActiveSession
import com.github.cyvotia.chat.session.persistence.renameSession
import com.github.cyvotia.chat.session.persistence.toChatSession
import com.github.cyvotia.chat.session.persistence.toPersistedChatSession
import com.github.cyvotia.chat.session.persistence.toPersistedChatSessionNameSource
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.github.feature.FeatureFlagManager
import com.github.cyvotia.platform.utils.onDisposed
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.messages.MessageBusConnection

/**
 * The logger, client, and agent and model services have defaults, so callers usually pass only the
 * project and user. The same remote agent and model service instances go to every controller this
 * manager creates.
 */
class ChatSessionManager(
    override val project: Project,
    private val user: GitHubUser,
    private val log: Logger = GitHubLogger(ChatSessionManager::class.java),
    val client: Client = Client(),
    private val remoteAgentService: RemoteAgentService = RemoteAgentService(),
    private val copilotModelService: CopilotModelService = CopilotModelService(),
) :
    SessionManager,
    UserMessageListener,
    EntryPointListener,
    ChatSessionDeleteRequestListener,
    ChatSessionRenameRequestListener,
    AllChatSessionsDeleteRequestListener,
    MessageRatingListener,
    ChatReferenceAdditionListener,
    ChatReferenceRemovalListener {
    /**
     * Holds the controllers created so far. Adds, removes and clears are done under this list's
     * own monitor, and getControllerForChatSession searches it by session id.
     */
    private val chatSessionsControllers: MutableList<ChatSessionController> = mutableListOf()
    /**
     * Holds the ids of sessions with a request in progress. While a session's id is here,
     * sendMessage drops new messages for it unless it is cancelling.
     */
    private val chatSessionLocks: MutableSet<String> = mutableSetOf()
    private val lockListeners: MutableList<ChatLockListener> = mutableListOf()
    private val unlockListeners: MutableList<ChatUnlockListener> = mutableListOf()
    /**
     * Storage is scoped by project and user name, so this manager never loads the sessions of
     * another user in the same project.
     */
    private val persistenceService = chatSessionsPersistenceService(project, user.name)

    /**
     * This is set during construction, after the fields above, because getOrCreateChatSession
     * needs the persistence service and the controller list. A resumed session is built with
     * setActive false, so this assignment is what makes it current.
     */
    var currentChatSessionController: ChatSessionController = getOrCreateChatSession()
    /**
     * Each subscription handle is kept so that dispose can disconnect it. Each one stays null
     * until the init block registers it.
     */
    private var messageListener: MessageBusConnection?
    private var entryPointListener: MessageBusConnection?
    private var sessionDeleteListener: MessageBusConnection?
    private var sessionRenameListener: MessageBusConnection?
    private var sessionsDeleteListener: MessageBusConnection?
    private var messageRatingsListener: MessageBusConnection?
    private var referenceAdditionListener: MessageBusConnection?
    private var referenceRemovalListener: MessageBusConnection?

    init {
        // Each register call subscribes this manager to one topic and returns the connection. Most
        // handlers below filter out events for other projects, or sessions other than the current
        // one, before acting.
        messageListener = UserMessageListener.register(this)
        entryPointListener = EntryPointListener.register(this)
        sessionDeleteListener = ChatSessionDeleteRequestListener.register(this)
        sessionRenameListener = ChatSessionRenameRequestListener.register(this)
        sessionsDeleteListener = AllChatSessionsDeleteRequestListener.register(this)
        messageRatingsListener = MessageRatingListener.register(this)
        referenceAdditionListener = ChatReferenceAdditionListener.register(this)
        referenceRemovalListener = ChatReferenceRemovalListener.register(this)
        // Tying dispose to the project ends the subscriptions and the persistence service with the
        // project, even if nothing calls dispose directly.
        project.onDisposed {
            dispose()
        }
    }

    /**
     * Every subscription is disconnected before persistence is disposed, so new events stop
     * arriving before storage is closed.
     */
    fun dispose() {
        messageListener?.disconnect()
        entryPointListener?.disconnect()
        sessionDeleteListener?.disconnect()
        sessionRenameListener?.disconnect()
        sessionsDeleteListener?.disconnect()
        messageRatingsListener?.disconnect()
        referenceAdditionListener?.disconnect()
        referenceRemovalListener?.disconnect()
        persistenceService.dispose()
    }

    /**
     * Matching is by session id, so a ChatSession freshly loaded from storage finds the existing
     * controller of the same session. A controller built here is listed but not made current, so a
     * second call with the same id reuses it.
     */
    fun getControllerForChatSession(chatSession: ChatSession): ChatSessionController {
        return chatSessionsControllers.firstOrNull {
            it.session.id == chatSession.id
        } ?: newChatSessionController(chatSession, false)
    }

    /**
     * The controller is attached first because deleteChatSession works only through
     * chatSession.controller: it uses it to stop responses, destroy the UI, and detect that the
     * current session is being deleted.
     */
    override fun onSessionDeleteRequest(project: Project?, chatSession: ChatSession) {
        if (this.project != project) return
        if (chatSession.controller == null) {
            chatSession.controller = getControllerForChatSession(chatSession)
        }
        deleteChatSession(chatSession)
    }

    /**
     * The project check keeps a broadcast delete-all request from clearing the sessions of other
     * open projects.
     */
    override fun onSessionDeleteRequest(project: Project?) {
        if (this.project != project) return
        deleteAllChatSessions()
    }

    /**
     * The stored rating is keyed by turn id, so a message without one is ignored here.
     */
    override fun onRating(chatMessage: ChatMessage) {
        chatMessage.turnId?.let {
            persistenceService.updateRating(
                it,
                chatMessage.rating.value,
            )
        }
    }

    override fun onSessionRenameRequest(project: Project, chatSession: ChatSession, newName: String, source: ChatSessionNameSource) {
        if (this.project != project) return

        try {
            // A name the user chose is never replaced by a generated one. For example, a session
            // the user renamed to "Refactor" keeps that name when a COPILOT-source rename arrives.
            // USER-source renames always go through.
            if (chatSession.name.source.isUser && source.isCopilot) {
                return
            }

            log.trace("Attempting to rename chat session ${chatSession.name.value} to $newName")

            val controller = getControllerForChatSession(chatSession)
            // Storage is updated before the in-memory name. If persistence throws, the catch below
            // is reached with the session name unchanged.
            persistenceService.renameSession(toPersistedChatSession(controller.session, project.name, client), newName, source.toPersistedChatSessionNameSource())
            when (source) {
                ChatSessionNameSource.USER -> controller.session.name.renameByUser(newName)
                ChatSessionNameSource.COPILOT -> controller.session.name.renameByCopilot(newName)
            }

            // The toolbar is rebuilt for this controller so that its title shows the new name.
            controller.component.chatSessionComponent.replaceToolbarForController(controller)
            log.trace("Renamed session ${controller.session.name.value} to $newName")
        } catch (e: Exception) {
            log.error("Failed to rename session", e)
        }
    }

    /**
     * Duplicates and binary files are skipped, so each text file appears once in both the
     * reference set and the input panel.
     */
    override fun onReferenceAddition(project: Project, virtualFile: VirtualFile) {
        if (this.project != project) return
        if (currentChatSessionController.currentReferences.contains(virtualFile)) return
        if (virtualFile.fileType.isBinary) return
        currentChatSessionController.currentReferences.add(virtualFile)
        currentChatSessionController.component.chatSessionComponent.chatInputPanel.addExplicitReference(project, virtualFile)
    }

    override fun onReferenceRemoval(referenceComponent: ReferenceComponent) {
        if (this.project != referenceComponent.project) { return }
        if (currentChatSessionController.currentReferences.contains(referenceComponent.virtualFile)) {
            currentChatSessionController.currentReferences.remove(referenceComponent.virtualFile)
        }
        // The panel is asked to remove the reference component whether or not its file was in the
        // current set.
        currentChatSessionController.component.chatSessionComponent.chatInputPanel.removeExplicitReference(referenceComponent)
    }

    override fun onEntryPoint(content: String, project: Project?) {
        if (this.project != project) return
        // The window is shown before the flag check, so it opens even when chat is disabled. The
        // message always goes to the current session.
        ensureChatWindowIsOpen()
        // If Feature flag does not exist, we assume chat is enabled
        if (FeatureFlagManager.featureFlags?.isChatEnabled == false) return
        sendMessage(content, currentChatSessionController.session)
    }

    private fun ensureChatWindowIsOpen() {
        // The tool window is looked up by its fixed id. Nothing happens if it is not registered or
        // is already visible.
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("GitHub Copilot Chat")
        if (toolWindow != null && !toolWindow.isVisible) {
            toolWindow.show(null)
        }
    }

    override fun onUserMessage(
        content: String,
        chatSession: ChatSession,
        followUp: ChatFollowUp?,
        confirmation: ConfirmationResponse?,
        ignoredSkills: List<String>?,
        model: String?,
    ) {
        // Only the current session may send, so messages from another session's panel are dropped.
        // The current references are copied to a list, so later changes to the set do not alter
        // this request.
        if (chatSession.id != currentChatSessionController.session.id) return
        sendMessage(content, chatSession, followUp, currentChatSessionController.currentReferences.toList(), confirmation, ignoredSkills, model)
    }

    private fun sendMessage(
        content: String,
        chatSession: ChatSession,
        followUp: ChatFollowUp? = null,
        references: List<VirtualFile>? = null,
        confirmation: ConfirmationResponse? = null,
        ignoredSkills: List<String>? = null,
        model: String? = null,
        cancelActiveResponses: Boolean = false,
    ) {
        // A locked session drops the message unless cancelActiveResponses is true. In that case
        // the running responses are stopped first and the new query goes ahead. No caller in this
        // class passes true.
        if (isLocked(chatSession) && !cancelActiveResponses) return
        if (cancelActiveResponses) {
            chatSession.controller?.stopActiveResponses()
        }

        // The controller is read from the session, so it must already be attached. Passing an
        // empty list clears the previous follow-up suggestions before the new query is shown.
        val controller = chatSession.controller as ChatSessionController
        controller.component.chatSessionComponent.updateFollowUps(emptyList())

        val chatMessage = ChatMessage(
            type = ChatMessageType.QUERY,
            user = chatSession.user,
            content = content,
            followUp = followUp,
            references = references?.virtualFilesToFileChatReferences() ?: emptyList(),
            agent = RemoteAgent.slugFromUserMessage(content, confirmation)?.let {
                remoteAgentService.getRemoteAgentBySlug(it)
            },
            ignoredSkills = ignoredSkills ?: listOf(),
            confirmationResponse = confirmation,
            model = model,

        )
        // The user message and an empty response area are shown first. The returned component is
        // what the second progress handler fills with the response.
        val copilotMessageComponent = controller.component.chatSessionComponent.addUserMessageWithResponsePlaceholder(chatMessage)
        // The request's progress goes to three handlers: one writes to persistence, one updates
        // the response component, and one handles follow-ups.
        controller.executeRequest(
            chatMessage,
            listOf(
                PersistenceProgressHandler(chatMessage, controller, persistenceService),
                CopilotMessageComponentProgressHandler(copilotMessageComponent, controller, remoteAgentService),
                FollowUpProgressHandler(controller),
            ),
        )
    }

    private fun getOrCreateChatSession(): ChatSessionController {
        val lastActiveSession = persistenceService.getLastActiveSession()?.toChatSession(user)
        // With no stored last session, a new one is created, persisted and made current inside
        // newChatSession.
        return lastActiveSession?.let { newChatSessionController(it, setActive = false) } ?: newChatSession()
    }

    fun newChatSession(): ChatSessionController {
        log.info("New chat session requested")
        val session = ChatSession(user = user)
        // The session is persisted before its controller exists, so getChatSessions lists it at
        // once.
        persistenceService.persistSession(toPersistedChatSession(session, project.name, client))
        return newChatSessionController(session)
    }

    private fun newChatSessionController(session: ChatSession, setActive: Boolean = true): ChatSessionController {
        val sessionController = ChatSessionController(
            this,
            persistenceService,
            session,
            remoteAgentService,
            copilotModelService,
        )
        // The controller is built outside the lock. Only the list addition and the switch of
        // current controller happen under it.
        synchronized(chatSessionsControllers) {
            chatSessionsControllers += sessionController
            if (setActive) {
                // Stop the scrollbar animation for the current session before switching
                currentChatSessionController?.component?.chatSessionComponent?.messagePanelScrollWorker?.stop()
                currentChatSessionController = sessionController
                sessionController.component.chatSessionComponent.focusInputPanel()
            }
        }
        return sessionController
    }

    override fun deleteChatSession(chatSession: ChatSession) {
        // Responses are stopped before the controller is destroyed, and the stored session is then
        // deleted by id.
        chatSession.controller?.stopActiveResponses()
        chatSession.controller?.destroyChatSession()
        synchronized(chatSessionsControllers) { chatSessionsControllers.remove(chatSession.controller) }
        persistenceService.deleteSession(chatSession.id)
        // For the current session, a create request is published synchronously on the application
        // bus, so its subscribers run before this method returns.
        if (chatSession.controller?.session?.id == currentChatSessionController.session.id) {
            log.debug("Deleting current chat session, creating a new one to replace it")
            ApplicationManager.getApplication()
                .messageBus
                .syncPublisher(ChatSessionCreateRequestListener.TOPIC)
                .onSessionCreateRequest(project)
        }
    }

    override fun deleteAllChatSessions() {
        // The controllers are taken out of the list, as their sessions go.
        synchronized(chatSessionsControllers) {
            // The list is copied and cleared under the lock, and the controllers are stopped and
            // destroyed after it is released, so their teardown runs without holding the monitor.
            chatSessionsControllers.toList().also { chatSessionsControllers.clear() }
        }.forEach {
            it.stopActiveResponses()
            it.destroyChatSession()
        }
        persistenceService.deleteAllSessions()
        // A create request always follows, so the project is left with a fresh session.
        ApplicationManager.getApplication()
            .messageBus
            .syncPublisher(ChatSessionCreateRequestListener.TOPIC)
            .onSessionCreateRequest(project)
    }

    /**
     * Sessions are read from storage rather than from the controller list, so the result includes
     * sessions that have no controller yet.
     */
    override fun getChatSessions(limit: Int?): List<ChatSession> =
        persistenceService.getSessions(limit = limit).map { it.toChatSession(user) }

    override fun lockSession(chatSession: ChatSession) {
        synchronized(chatSessionLocks) {
            chatSessionLocks.add(chatSession.id)
            // Listeners are notified while the monitor is held. The monitor is reentrant, so a
            // listener on the same thread that calls isLocked sees the session as locked.
            lockListeners.forEach { it.onLock(chatSession) }
        }
    }
    override fun unlockSession(chatSession: ChatSession) {
        synchronized(chatSessionLocks) {
            if (isLocked(chatSession)) {
                chatSessionLocks.remove(chatSession.id)
            }
            // Unlock listeners are called even when the session was not locked, so a repeated
            // unlock notifies them again.
            unlockListeners.forEach { it.onUnlock(chatSession) }
        }
    }

    /**
     * The lock set is read under the same monitor that lock and unlock use, so a check never sees
     * a change that is only partly applied.
     */
    private fun isLocked(chatSession: ChatSession) =
        synchronized(chatSessionLocks) { chatSessionLocks.contains(chatSession.id) }
    override fun isUnlocked(chatSession: ChatSession) =
        !isLocked(chatSession)
    /**
     * Listeners stay for the manager's lifetime, because this class offers no way to remove one.
     */
    override fun addUnlockListener(chatUnlockListener: ChatUnlockListener) {
        unlockListeners.add(chatUnlockListener)
    }
    override fun addLockListener(chatLockListener: ChatLockListener) {
        lockListeners.add(chatLockListener)
    }
}
