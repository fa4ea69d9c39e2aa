package com.github.cyvotia.chat.window

import com.github.cyvotia.chat.auth.chatInformationalPanel
import com.github.cyvotia.chat.auth.PanelType.LoadingPanel
import com.github.cyvotia.chat.auth.PanelType.SignInPanel
import com.github.cyvotia.chat.auth.PanelType.UnauthorizedPanel
import com.github.cyvotia.chat.conversation.agent.rpc.ConfirmationResponse
import com.github.cyvotia.chat.input.EntryPointListener
import com.github.cyvotia.chat.input.UserMessageListener
import com.github.cyvotia.chat.message.ChatFollowUp
import com.github.cyvotia.chat.precondition.ChatPreconditions
import com.github.cyvotia.chat.precondition.ChatPreconditionsPanel
import com.github.cyvotia.chat.precondition.ChatPreconditionsService
import com.github.cyvotia.chat.session.ChatSession
import com.github.cyvotia.chat.session.ChatSessionController
import com.github.cyvotia.chat.session.ChatSessionManager
import com.github.cyvotia.chat.session.listener.ChatSessionCreateRequestListener
import com.github.cyvotia.chat.session.listener.ChatSessionLoadRequestListener
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.chat.window.ContentType.CHAT
import com.github.cyvotia.chat.window.ContentType.CHAT_AND_EDITS
import com.github.cyvotia.chat.window.ContentType.LOADING
import com.github.cyvotia.chat.window.ContentType.PRECONDITIONS
import com.github.cyvotia.chat.window.ContentType.SIGN_IN
import com.github.cyvotia.chat.window.ContentType.UNAUTHORIZED
import com.github.cyvotia.chat.window.actions.NewConversationAction
import com.github.cyvotia.edit.input.EditUserMessageListener
import com.github.cyvotia.edit.session.EditSession
import com.github.cyvotia.edit.session.EditSessionController
import com.github.cyvotia.edit.session.EditSessionManager
import com.github.cyvotia.edit.session.listener.EditSessionCreateRequestListener
import com.github.cyvotia.edit.session.listener.EditSessionLoadRequestListener
import com.github.cyvotia.edit.window.actions.NewEditConversationAction
import com.github.cyvotia.featureflags.CopilotFeatureFlagsListener
import com.github.cyvotia.github.feature.FeatureFlagManager
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.platform.utils.getProject
import com.github.cyvotia.platform.utils.onDisposed
import com.github.cyvotia.platform.utils.subscribe
import com.github.cyvotia.status.CopilotAuthStatus
import com.github.cyvotia.status.isFailedToGetToken
import com.github.cyvotia.status.isNotAuthorized
import com.github.cyvotia.status.isNotSignedIn
import com.github.cyvotia.status.isReady
import com.github.cyvotia.status.isTokenInvalid
import com.github.cyvotia.status.isUnknown
import com.github.cyvotia.status.subscribeToCopilotAuthStatus
import com.github.cyvotia.util.ApplicationUtil
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.messages.MessageBusConnection

import javax.swing.JComponent

class CopilotChatToolWindow(
    private val toolWindow: ToolWindow,
    private val log: Logger = Logger<CopilotChatToolWindow>(),
    private val preconditionService: ChatPreconditionsService = ChatPreconditionsService()
) : SimpleToolWindowPanel(true), DumbAware, ChatSessionCreateRequestListener, ChatSessionLoadRequestListener,
    EditSessionCreateRequestListener, EditSessionLoadRequestListener, UserMessageListener, EditUserMessageListener,
    EntryPointListener {

    private var preconditions: ChatPreconditions = ChatPreconditions.UNKNOWN
    private var authStatus: CopilotAuthStatus = CopilotAuthStatus.NotSignedIn
    private var currentContentType: ContentType? = null
    private var chatSessionManager: ChatSessionManager? = null
    private var editSessionManager: EditSessionManager? = null
    private var focusToolWindowSubscription: MessageBusConnection? = null

    init {
        subscribeToPreconditions()
        subscribeToAuthStatus()
        subscribeToFeatureFlagChanges()
        ChatSessionCreateRequestListener.register(this)
        ChatSessionLoadRequestListener.register(this)
        EditSessionCreateRequestListener.register(this)
        EditSessionLoadRequestListener.register(this)
        UserMessageListener.register(this)
        EditUserMessageListener.register(this)
        EntryPointListener.register(this)
        ActionManager.getInstance()
            .replaceAction("copilot.newChatSession", NewConversationAction(chatSessionManager?.currentChatSessionController))
        ActionManager.getInstance()
            .replaceAction("copilot.newEditSession", NewEditConversationAction(editSessionManager?.currentEditSessionController))
    }

    override fun onUserMessage(
        content: String,
        chatSession: ChatSession,
        followUp: ChatFollowUp?,
        confirmation: ConfirmationResponse?,
        ignoredSkills: List<String>?,
        model: String?
    ) {
        // These listeners are shared across open projects. Only the window belonging to the
        // session's project opens itself.
        if (chatSession.controller?.chatSessionManager?.project == toolWindow.project) {
            showToolWindow()
        }
    }

    override fun onUserMessage(content: String, editSession: EditSession, model: String?) {
        if (editSession.controller?.editSessionManager?.project == toolWindow.project) {
            showToolWindow()
        }
    }

    override fun onEntryPoint(content: String, project: Project?) {
        if (project == toolWindow.project) {
            showToolWindow()
        }
    }

    override fun onSessionCreateRequest(project: Project?) {
        if (toolWindow.project == project) {
            // An unused "New Conversation" holding a single message is reused instead of adding
            // another empty session.
            val existingEmptyConversation = chatSessionManager?.getChatSessions()
                ?.firstOrNull { it.name.value == "New Conversation" && it.messages.size == 1 }
            if (existingEmptyConversation == null) {
                    chatSessionManager?.apply {
                        setCurrentChatSession(newChatSession())
                    }
                return
            }
            if (existingEmptyConversation.controller != null) {
                (existingEmptyConversation.controller as ChatSessionController).reset()
            }
            // The reused session is loaded with reset = true, so its controller is reset again
            // after it becomes current.
            loadChatSession(existingEmptyConversation,true)
            
        }
    }

    override fun onEditSessionCreateRequest(project: Project?) {
        if (toolWindow.project == project) {
            editSessionManager?.apply {
                setCurrentEditSession(newEditSession())
            }
        }
    }

    override fun onSessionLoadRequest(project: Project?, chatSession: ChatSession) {
        if (toolWindow.project == project) {
            log.trace("Loading chat session: ${chatSession.id}")
            loadChatSession(chatSession)
        }
    }

    override fun onSessionLoadRequest(project: Project?, editSession: EditSession) {
        if (toolWindow.project == project) {
            log.trace("Loading edit session: ${editSession.id}")
            loadEditSession(editSession)
        }
    }

    private fun loadChatSession(chatSession: ChatSession, reset: Boolean = false) {
        // The managers are created only in onCopilotReady, so load requests that arrive before
        // Copilot is ready are ignored.
        if (chatSessionManager != null) {
            val controller = chatSessionManager?.getControllerForChatSession(chatSession)?.also {
                // The current controller and toolbar change only when the session id differs.
                // setChatSession below runs either way.
                if (chatSessionManager?.currentChatSessionController?.session?.id != it.session.id) {
                    log.trace("Setting current chat session to: ${chatSession.id}")
                    chatSessionManager?.apply {
                        this.currentChatSessionController = it
                        this.currentChatSessionController?.component?.chatSessionComponent?.replaceToolbarForController(it)
                        setCurrentChatSession(it)
                        this.currentChatSessionController?.component?.chatSessionComponent?.chatInputPanel?.loadModel()
                    }
                }
                it.component.setChatSession()
            }
            if (reset) {
                controller?.reset()
            }
        }
    }

    private fun loadEditSession(editSession: EditSession, reset: Boolean = false) {
        if (editSessionManager != null) {
            val controller = editSessionManager?.getControllerForEditSession(editSession)?.also {
                if (editSessionManager?.currentEditSessionController?.session?.id != it.session.id) {
                    log.trace("Setting current edit session to: ${editSession.id}")
                    editSessionManager?.apply {
                        this.currentEditSessionController = it
                        this.currentEditSessionController?.component?.editSessionComponent?.replaceToolbarForController(it)
                        setCurrentEditSession(it)
                    }
                }
                it.component.setEditSession()
            }
            if (reset) {
                controller?.reset()
            }
        }
    }

    /**
     * This is an application-level connection. It is disposed with this window's project so it
     * does not outlive it.
     */
    private fun subscribeToFeatureFlagChanges() {
        val featureFlagConnection = ApplicationManager
            .getApplication()
            .messageBus
            .connect()
        featureFlagConnection.subscribe(CopilotFeatureFlagsListener.TOPIC, CopilotFeatureFlagsListener { updateUi() })
        onProjectDisposed {
            featureFlagConnection.dispose()
        }
    }

    /**
     * The subscription callback stores the new preconditions before rebuilding the UI, because
     * updateUi reads the field.
     */
    private fun subscribeToPreconditions() {
        val subscription = preconditionService.subscribeToPreconditions {
            preconditions = it
            updateUi()
        }
        onProjectDisposed {
            subscription.unsubscribe()
        }
    }

    private fun subscribeToAuthStatus() {
        subscribeToCopilotAuthStatus { status ->
            preconditionService.refreshPreconditions {
                authStatus = status
                (status as? CopilotAuthStatus.Ready)?.let { onCopilotReady(it.user) }
                updateUi()
            }
        }
    }

    /**
     * This runs on every Ready status. Any existing managers are disposed and rebuilt for the
     * given user.
     */
    private fun onCopilotReady(user: GitHubUser) {
        val currentProject = project
        chatSessionManager?.dispose()
        editSessionManager?.dispose()
        // The field still holds the previous manager until the assignment completes.
        chatSessionManager = ChatSessionManager(currentProject, user).apply {
            setCurrentChatSession(this.currentChatSessionController)
            this@CopilotChatToolWindow.chatSessionManager?.currentChatSessionController?.component?.chatSessionComponent?.chatInputPanel?.loadModel()
        }
        editSessionManager = EditSessionManager(currentProject, user).apply {
            setCurrentEditSession(this.currentEditSessionController)
            this@CopilotChatToolWindow.editSessionManager?.currentEditSessionController?.component?.editSessionComponent?.inputPanel?.loadModel()
        }
        // The previous focus listener is disconnected first, so only the newest managers receive
        // tool window events.
        focusToolWindowSubscription?.disconnect()
        focusToolWindowSubscription = currentProject.subscribe<ToolWindowManagerListener>(
            ToolWindowManagerListener.TOPIC,
            FocusToolWindowManagerListener(chatSessionManager!!, editSessionManager)
        )
        if (FeatureFlagManager.featureFlags?.isEditEnabled == true){
            // The tool window is looked up by ID in currentProject, which can differ from
            // toolWindow.project when the fallback in project applies.
            val toolWindow = ToolWindowManager.getInstance(currentProject).getToolWindow(ID)
            val contentManager = toolWindow?.contentManager
            contentManager?.addContentManagerListener(object : ContentManagerListener {
                override fun selectionChanged(event: ContentManagerEvent) {
                    val application = ApplicationManager.getApplication()
                    // Focus moves after the selection change is handled. Tab names match those set
                    // in replaceContentWhenEditsEnabled.
                    application.invokeLater {
                        when (contentManager?.selectedContent?.tabName) {
                            "Chat" -> chatSessionManager?.currentChatSessionController?.component?.chatSessionComponent?.focusInputPanel()
                            "Copilot Edits" -> editSessionManager?.currentEditSessionController?.component?.editSessionComponent?.focusInputPanel()
                        }
                    }
                }
            })
        }
    }

    private fun updateUi() {
        // Preconditions, auth status and feature-flag callbacks can all call this, so it is locked
        // to keep reads and writes of currentContentType in order.
        synchronized(this) {
            val isEditsEnabled = FeatureFlagManager.featureFlags?.isEditEnabled == true
            val newContentType = when {
                // Branch order sets priority: sign-in problems beat missing authorization, which
                // beats failed preconditions. LOADING is the fallback, for example when auth is
                // ready but preconditions are still unknown.
                authStatus.isNotSignedIn || authStatus.isTokenInvalid || authStatus.isFailedToGetToken -> SIGN_IN
                authStatus.isNotAuthorized -> UNAUTHORIZED
                preconditions.status().isNotOk -> PRECONDITIONS
                authStatus.isUnknown -> LOADING
                authStatus.isReady && preconditions.status().isOk -> if (isEditsEnabled) CHAT_AND_EDITS else CHAT
                else -> LOADING
            }
            val preconditionsPanel = ChatPreconditionsPanel(preconditions, preconditionService)
            val currentSessionComponent = chatSessionManager?.currentChatSessionController?.component
            val chatPanel = when {
                currentSessionComponent == null -> chatInformationalPanel(LoadingPanel)
                // Null means "keep what is there": this component is already the first tab, so it
                // is not rebuilt. Only the first tab is compared.
                currentContent() == currentSessionComponent -> null
                else -> {
                    currentSessionComponent.chatSessionComponent?.chatInputPanel?.loadModel()
                    currentSessionComponent
                }
            }
            val currentEditSessionComponent = editSessionManager?.currentEditSessionController?.component
            val editsPanel = when {
                currentEditSessionComponent == null -> chatInformationalPanel(LoadingPanel)
                currentContent() == currentEditSessionComponent -> null
                else -> currentEditSessionComponent
            }

            val components = when {
                // Index 0 is the chat slot and index 1 the edits slot. The same preconditions
                // panel is passed for both.
                newContentType.isPreconditions -> arrayOf(preconditionsPanel, preconditionsPanel)
                newContentType.isChat -> arrayOf(chatPanel, null)
                newContentType.isChatAndEdits -> arrayOf(chatPanel, editsPanel)
                // Only LOADING, SIGN_IN and UNAUTHORIZED reach this branch, because the branches
                // above always build panels. A repeat of the same informational state leaves the
                // window untouched.
                currentContentType == newContentType -> null
                newContentType.isLoading -> arrayOf(
                    chatInformationalPanel(LoadingPanel),
                    chatInformationalPanel(LoadingPanel)
                )
                newContentType.isSignIn -> arrayOf(
                    chatInformationalPanel(SignInPanel),
                    chatInformationalPanel(SignInPanel)
                )
                newContentType.isUnauthorized -> arrayOf(
                    chatInformationalPanel(UnauthorizedPanel),
                    chatInformationalPanel(
                        UnauthorizedPanel
                    )
                )
                else -> null
            }
            if (components != null) {
                currentContentType = newContentType
                replaceContent(*components)
            }
        }
    }

    /**
     * If the window's project is disposed or is the default project, the current project is used
     * instead. The final !! throws if neither is found.
     */
    private val project: Project
        get() = if (toolWindow.project.isDisposed || toolWindow.project.isDefault) {
            ApplicationUtil.findCurrentProject() ?: getProject()!!
        } else {
            toolWindow.project
        }

    private fun showToolWindow() {
        // show() is skipped for a disposed window or project, and when the window is already
        // visible.
        if (!toolWindow.isDisposed && !toolWindow.project.isDisposed && !toolWindow.isVisible) {
            toolWindow.show()
        }
    }

    /**
     * Only the first tab's component is returned, which is the chat slot when tabs are used.
     */
    private fun currentContent() = toolWindow.contentManager.contents.firstOrNull()?.component

    private fun setCurrentChatSession(chatSessionController: ChatSessionController) {
        // The session's active time is recorded before the UI is rebuilt.
        chatSessionController.persistenceService.updateActiveAt(chatSessionController.session.id)
        updateUi()
    }

    private fun setCurrentEditSession(editSessionController: EditSessionController) {
        updateUi()
    }

    /**
     * Slot 0 is chat and slot 1 is edits. A null slot leaves that tab as it is.
     */
    private fun replaceContent(vararg components: JComponent?) {
        try {
            val contentFactory = ContentFactory.getInstance()
            if (toolWindow.isDisposed) {
                log.debug("can not replace content, tool window has been disposed")
            } else if (toolWindow.project.isDisposed) {
                log.debug("can not replace content, project has been disposed")
            } else {
                // The block runs later on the UI thread. The edits flag is read again at that
                // time, so it can differ from the value updateUi used.
                ToolWindowManager.getInstance(toolWindow.project)
                    .invokeLater {
                        val contentManager = toolWindow.contentManager
                        if (FeatureFlagManager.featureFlags?.isEditEnabled == true) {
                            replaceContentWhenEditsEnabled(contentFactory, contentManager, components)
                        } else {
                            // With edits off, only the chat slot is used. A null slot means the
                            // chat component is already shown, so nothing is removed or added.
                            components.first()?.let {
                                val content: Content = contentFactory.createContent(
                                    it,
                                    "",
                                    false,
                                )
                                contentManager.removeAllContents(true)
                                toolWindow.contentManager.addContent(content)
                            }
                        }
                    }
            }
        } catch (e: NullPointerException) {
            log.warn("Failed to replace content in Copilot Chat tool window", e)
        }
    }

    private fun replaceContentWhenEditsEnabled(
        contentFactory: ContentFactory,
        contentManager: ContentManager,
        components: Array<out JComponent?>
    ) {
        // This client property asks the platform to hide the tool window's id label while the tabs
        // are shown.
        toolWindow.component.putClientProperty("HideIdLabel", "true")
        val lastContentsList = contentManager.contents.map { it.component }.toMutableList()
        val newContentsList = lastContentsList.toMutableList()
        // A null slot keeps the component already at that index. For example, last = [A, B] and
        // components = [null, C] give new = [A, C]. Slots beyond the old size are appended.
        components.indices.forEach { index ->
            components[index]?.let {
                if (index < newContentsList.size) {
                    newContentsList[index] = it
                } else {
                    newContentsList.add(it)
                }
            }
        }
        // Passes false, unlike the single-tab path, so the components kept in newContentsList can
        // be added again.
        contentManager.removeAllContents(false)
        var newContent: Content?
        newContentsList.forEachIndexed { index, component ->
            if (component != null) {
                newContent =
                    contentFactory.createContent(
                        component,
                        if (index == 0) "Chat" else "Copilot Edits",
                        false
                    )
                contentManager.addContent(newContent!!)
                // Select a changed chat tab, or a changed edits tab while the chat tab stayed the same.
                if (!((index < lastContentsList.size && lastContentsList[index] == newContentsList[index]) ||
                            (index != 0 &&
                                    (index != 1 || lastContentsList.isEmpty() || lastContentsList[0] != newContentsList[0])))
                ) {
                    // Worked case: last = [], new = [chat, edits]. Chat is selected and edits is
                    // not. When only the edits component changes, the edits tab is selected.
                    contentManager.setSelectedContent(newContent!!)
                }
            }
        }
    }

    private fun onProjectDisposed(block: () -> Unit) {
        toolWindow.project.onDisposed {
            block()
        }
    }

    companion object {
        /**
         * The tool window is looked up by this id in onCopilotReady.
         */
        const val ID: String = "GitHub Copilot Chat"
    }
}
