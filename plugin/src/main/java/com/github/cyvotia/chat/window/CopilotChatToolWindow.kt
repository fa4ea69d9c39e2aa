/*
 * Drives the contents of the Copilot chat tool window, which holds a chat tab and an edits tab.
 * Precondition and auth-status subscriptions fill two fields, and each change runs updateUi.
 * updateUi picks a content type (sign-in, unauthorized, preconditions, loading, or chat and edits)
 * and hands a two-slot component array to replaceContent. replaceContent rebuilds the tabs later,
 * on the tool window manager's queue. When auth turns Ready, new chat and edit session managers
 * replace any earlier ones, and their current controllers supply the tab components. Session
 * create, load and user-message events come through listener registries that are not tied to one
 * project, so every handler first checks that the event's project is this window's project.
 */
package com.github.cyvotia.chat.window

import com.github.cyvotia.chat.auth.PanelType
import com.github.cyvotia.chat.auth.chatInformationalPanel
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
import com.github.cyvotia.chat.session.component.ChatSessionTransitionalComponent
import com.github.cyvotia.chat.session.listener.ChatSessionCreateRequestListener
import com.github.cyvotia.chat.session.listener.ChatSessionLoadRequestListener
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.chat.window.actions.NewConversationAction
import com.github.cyvotia.edit.input.EditUserMessageListener
import com.github.cyvotia.edit.session.EditSession
import com.github.cyvotia.edit.session.EditSessionController
import com.github.cyvotia.edit.session.EditSessionManager
import com.github.cyvotia.edit.session.component.EditSessionTransitionalComponent
import com.github.cyvotia.edit.session.listener.EditSessionCreateRequestListener
import com.github.cyvotia.edit.session.listener.EditSessionLoadRequestListener
import com.github.cyvotia.edit.window.actions.NewEditConversationAction
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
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
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.ui.content.ContentFactory
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.messages.MessageBusConnection

import javax.swing.JComponent

/**
 * Main anchor object for the Copilot Tool Window
 */
class CopilotChatToolWindow(
    private val toolWindow: ToolWindow,
    private val log: Logger = GitHubLogger(CopilotChatToolWindow::class.java),
    private val preconditionService: ChatPreconditionsService = ChatPreconditionsService(),
) : SimpleToolWindowPanel(true), DumbAware,
    ChatSessionCreateRequestListener,
    ChatSessionLoadRequestListener,
    EditSessionCreateRequestListener,
    EditSessionLoadRequestListener,
    UserMessageListener,
    EditUserMessageListener,
    EntryPointListener {

    /**
     * Last precondition statuses from the service. It starts as UNKNOWN and is overwritten by each
     * subscription callback before updateUi runs.
     */
    private var preconditions: ChatPreconditions = ChatPreconditions.UNKNOWN
    /**
     * Starts as NotSignedIn, so any updateUi call before the first auth callback selects the
     * sign-in panels, whatever the preconditions are.
     */
    private var authStatus: CopilotAuthStatus = CopilotAuthStatus.NotSignedIn
    /**
     * Content type last handed to replaceContent. It is null until the first replacement, and
     * updateUi compares against it to skip rebuilding the loading, sign-in and unauthorized panels
     * when the type has not changed.
     */
    private var currentContentType: ContentType? = null

    /**
     * Stays null until Copilot reports Ready, and onCopilotReady disposes and replaces it on every
     * Ready status. Handlers that reach it through safe calls do nothing while it is null.
     */
    private var chatSessionManager: ChatSessionManager? = null
    /**
     * Same lifecycle as chatSessionManager, for the edits tab.
     */
    private var editSessionManager: EditSessionManager? = null

    /**
     * Held so that the focus listener from an earlier Ready status can be disconnected before a
     * new one is subscribed.
     */
    private var focusToolWindowSubscription: MessageBusConnection? = null

    /**
     * Preconditions are subscribed before auth status. The listener registrations below are not
     * per project, which is why each handler compares projects before acting.
     */
    init {
        subscribeToPreconditions()
        subscribeToAuthStatus()
        ChatSessionCreateRequestListener.register(this)
        ChatSessionLoadRequestListener.register(this)
        EditSessionCreateRequestListener.register(this)
        EditSessionLoadRequestListener.register(this)
        UserMessageListener.register(this)
        EditUserMessageListener.register(this)
        EntryPointListener.register(this)
        // Installs this window's new-conversation actions under the fixed action IDs, replacing
        // any action registered under them before.
        ActionManager.getInstance().replaceAction(
            "copilot.newChatSession",
            NewConversationAction(chatSessionManager?.currentChatSessionController)
        )
        ActionManager.getInstance().replaceAction(
            "copilot.newEditSession",
            NewEditConversationAction(editSessionManager?.currentEditSessionController)
        )
    }

    override fun onUserMessage(
        content: String,
        chatSession: ChatSession,
        followUp: ChatFollowUp?,
        confirmation: ConfirmationResponse?,
        ignoredSkills: List<String>?,
        model: String?
    ) {
        // A session whose controller or manager is null yields a null project here, which never
        // equals the window's project, so the window is left as it is.
        if (chatSession.controller?.chatSessionManager?.project == toolWindow.project) {
            showToolWindow()
        }
    }

    override fun onUserMessage(
        content: String,
        editSession: EditSession,
        model: String?
    ) {
        if (editSession.controller?.editSessionManager?.project == toolWindow.project) {
            showToolWindow()
        }
    }

    override fun onEntryPoint(content: String, project: Project?) {
        // Entry points from another project, or with a null project, never match and leave this
        // window alone.
        if (project == toolWindow.project) {
            showToolWindow()
        }
    }

    override fun onSessionCreateRequest(project: Project?) {
        if (toolWindow.project == project) {

            // Check if there is an existing empty session to reuse
            val chatSession = chatSessionManager?.getChatSessions()
                ?.find { it.name.value == "New Conversation" && it.messages.size == 1 }
            // A session counts as reusable only while it is still named "New Conversation" and
            // holds exactly one message. With no match, a fresh session is created and made
            // current, which records its active time and runs updateUi. With no manager yet,
            // nothing happens.
            if (chatSession == null) {
                // If there is no session, create a new session and set it as current
                chatSessionManager?.let {
                    setCurrentChatSession(it.newChatSession())
                }
            } else {
                // Reuse the existing session

                // Reset the controller if it is present
                (chatSession.controller as ChatSessionController?)?.reset()

                // Passing reset as true makes loadChatSession switch to the session if needed,
                // refresh its conversation view and reset its controller.
                loadChatSession(chatSession, true)
            }
        }
    }

    override fun onEditSessionCreateRequest(project: Project?) {
        if (toolWindow.project == project) {
            // Create a new session and set it as current
            editSessionManager?.let {
                // Unlike chat, edit sessions are never reused; each request creates a new one.
                setCurrentEditSession(it.newEditSession())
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

    /**
     * Resolves the manager's controller for the session. If its id differs from the current
     * controller's, it becomes current: the toolbar is rebuilt for it, its active time is saved,
     * the UI is recomputed and its models are loaded. The conversation view is refreshed even when
     * the session was already current. A session with no controller changes nothing, including the
     * reset.
     */
    private fun loadChatSession(chatSession: ChatSession, reset: Boolean = false) {
        chatSessionManager?.apply {
            // Get controller for the requested session
            val controller = getControllerForChatSession(chatSession)

            // Switch to the session unless it is already the current one
            if (controller != null) {
                // Comparing session ids rather than controller objects means a different
                // controller carrying the same session id never replaces the current one.
                if (currentChatSessionController.session.id != controller.session.id) {
                    log.trace("Setting current chat session to: ${chatSession.id}")

                    chatSessionManager?.apply {
                        currentChatSessionController = controller
                        currentChatSessionController.component.chatSessionComponent.replaceToolbarForController(controller)
                        setCurrentChatSession(controller)

                        // Load models
                        currentChatSessionController.component.chatSessionComponent.chatInputPanel.loadModel()
                    }
                }

                // Load conversation
                controller.component.setChatSession()
            }

            // Reset chat if true
            if (reset && controller != null) {
                controller.reset()
            }
        }
    }

    /**
     * Mirrors loadChatSession for the edits tab, except that no models are loaded on a switch.
     */
    private fun loadEditSession(editSession: EditSession, reset: Boolean = false) {
        editSessionManager?.apply {
            // Get controller for the requested session
            val controller = getControllerForEditSession(editSession)

            // Switch to the session unless it is already the current one
            if (controller != null) {
                if (currentEditSessionController.session.id != controller.session.id) {
                    log.trace("Setting current edit session to: ${editSession.id}")

                    editSessionManager?.apply {
                        currentEditSessionController = controller
                        currentEditSessionController.component.editSessionComponent.replaceToolbarForController(controller)
                        setCurrentEditSession(controller)
                    }
                }

                // Load conversation
                controller.component.setEditSession()
            }

            // Reset session if true
            if (reset && controller != null) {
                controller.reset()
            }
        }
    }

    /**
     * Each status update replaces the stored preconditions and recomputes the tabs. The
     * subscription ends when the project is disposed, not when this panel is.
     */
    private fun subscribeToPreconditions() {
        val subscription = preconditionService.subscribeToPreconditions { statuses ->
            preconditions = statuses
            updateUi()
        }
        onProjectDisposed {
            subscription.unsubscribe()
        }
    }

    /**
     * Every auth change first refreshes preconditions, and only the refresh callback stores the
     * new status, so updateUi sees the status together with fresh preconditions. A Ready status
     * rebuilds both session managers each time it arrives, even when the user is the same.
     */
    private fun subscribeToAuthStatus() {
        subscribeToCopilotAuthStatus { status ->
            preconditionService.refreshPreconditions {
                authStatus = status
                if (status is CopilotAuthStatus.Ready) {
                    onCopilotReady(status.user)
                }
                updateUi()
            }
        }
    }

    /**
     * The old managers are disposed before the new ones are built. Each new manager's current
     * controller is activated and its models are loaded before the field is assigned.
     */
    internal fun onCopilotReady(gitHubUser: GitHubUser) {
        val project = getProject()
        chatSessionManager?.dispose()
        editSessionManager?.dispose()

        // Create a new chat session
        val newChatSessionManager = ChatSessionManager(project, gitHubUser)
        setCurrentChatSession(newChatSessionManager.currentChatSessionController)

        // Load models
        newChatSessionManager.currentChatSessionController.component.chatSessionComponent.chatInputPanel.loadModel()
        chatSessionManager = newChatSessionManager

        // Create a new edit session
        val newEditSessionManager = EditSessionManager(project, gitHubUser)
        setCurrentEditSession(newEditSessionManager.currentEditSessionController)

        // Load models
        newEditSessionManager.currentEditSessionController.component.editSessionComponent.inputPanel.loadModel()
        // From here on chatSessionManager is non-null, so the non-null assertion passed to the
        // focus listener cannot fail. Disconnecting the earlier subscription first keeps repeated
        // Ready events from leaving an old focus listener attached.
        editSessionManager = newEditSessionManager

        // Disconnect existing tool window subscription
        focusToolWindowSubscription?.disconnect()

        // Subscribe listener to focus tool window when a new input request is sent from chat or edits
        focusToolWindowSubscription =
            project.subscribe(
                topic = ToolWindowManagerListener.TOPIC,
                handler = FocusToolWindowManagerListener(chatSessionManager!!, editSessionManager)
            )

        // Register content manager listener to focus on input panel when switching
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("GitHub Copilot Chat")
        // The window is looked up by the same name as ID, and this local shadows the constructor's
        // toolWindow. Selecting a tab moves focus to its preferredFocusableComponent, which
        // replaceContentWhenEditsEnabled sets to the tab's text input. Informational panels have
        // no such component, so nothing receives focus for them.
        val contentManager = toolWindow?.contentManager
        contentManager?.addContentManagerListener(
            object : ContentManagerListener {
                override fun selectionChanged(event: ContentManagerEvent) {
                    contentManager.selectedContent?.preferredFocusableComponent?.requestFocusInWindow()
                }
            }
        )
    }

    /**
     * Runs under the instance lock because the subscription callbacks and session switches all
     * call it. The when checks auth first. For example, NotSignedIn with failing preconditions
     * gives SIGN_IN, Ready with failing preconditions gives PRECONDITIONS, and Ready with passing
     * ones gives CHAT_AND_EDITS. Unknown with passing preconditions, or any unmatched case, shows
     * loading.
     */
    internal fun updateUi() {
        synchronized(this) {
            val newContentType = when {
                // Auth Status
                authStatus.isNotSignedIn || authStatus.isTokenInvalid || authStatus.isFailedToGetToken -> ContentType.SIGN_IN
                authStatus.isNotAuthorized -> ContentType.UNAUTHORIZED

                // Content Type
                preconditions.status().isNotOk -> ContentType.PRECONDITIONS
                authStatus.isUnknown -> ContentType.LOADING
                authStatus.isReady && preconditions.status().isOk -> ContentType.CHAT_AND_EDITS
                else -> ContentType.LOADING
            }

            // Built on every call, although it is only used when preconditions are the chosen
            // content.
            val preconditionsPanel = ChatPreconditionsPanel(
                preconditions = preconditions,
                preconditionService = preconditionService,
            )

            // Chat panel
            val chatComponent = chatSessionManager?.currentChatSessionController?.component
            // A null slot tells replaceContentWhenEditsEnabled to keep the component already in
            // that position. Models are loaded only when the chat component is about to be placed.
            val chatPanel = when {
                chatComponent == null -> chatInformationalPanel(PanelType.LoadingPanel)
                currentContent() == chatComponent -> null
                else -> {
                    chatComponent
                        .chatSessionComponent
                        .chatInputPanel
                        .loadModel()
                    chatComponent
                }
            }

            // Edits panel
            val editsComponent = editSessionManager?.currentEditSessionController?.component
            // Same rule as the chat slot, without loading models.
            val editsPanel = when {
                editsComponent == null -> chatInformationalPanel(PanelType.LoadingPanel)
                currentContent() == editsComponent -> null
                else -> editsComponent
            }

            // Select content type
            val newContents: Array<JComponent?>? = when {
                // The preconditions and chat-and-edits types always yield an array, even when the
                // type is unchanged, so they are rebuilt on every call. An array of two nulls
                // still triggers a rebuild that keeps the existing tabs. The preconditions panel
                // instance fills both slots. The remaining types are skipped when they match
                // currentContentType.
                newContentType.isPreconditions() -> arrayOf(preconditionsPanel, preconditionsPanel)
                newContentType.isChatAndEdits() -> arrayOf(chatPanel, editsPanel)
                currentContentType != null && currentContentType == newContentType -> null
                newContentType.isLoading() -> arrayOf(
                    chatInformationalPanel(PanelType.LoadingPanel),
                    chatInformationalPanel(PanelType.LoadingPanel),
                )
                newContentType.isSignIn() -> arrayOf(
                    chatInformationalPanel(PanelType.SignInPanel),
                    chatInformationalPanel(PanelType.SignInPanel),
                )
                newContentType.isUnauthorized() -> arrayOf(
                    chatInformationalPanel(PanelType.UnauthorizedPanel),
                    chatInformationalPanel(PanelType.UnauthorizedPanel),
                )
                else -> {
                    null
                }
            }

            // Update content if new contents are set
            if (newContents != null) {
                // The type is recorded at once, while the replacement itself runs later on the
                // tool window manager's queue.
                currentContentType = newContentType
                replaceContent(newContents)
            }
        }
    }

    private fun getProject(): Project {
        // Uses the window's project unless it is disposed or the default one. Otherwise it falls
        // back to the application's current project, then to the platform utils project. The final
        // assertion throws if both fallbacks are null.
        return (if (!toolWindow.project.isDisposed && !toolWindow.project.isDefault) {
            toolWindow.project
        } else {
            ApplicationUtil.findCurrentProject() ?: com.github.cyvotia.platform.utils.project
        })!!
    }

    /**
     * Shows the tool window if it is not visible and not disposed
     */
    private fun showToolWindow() {
        if (!toolWindow.isDisposed && !toolWindow.project.isDisposed && !toolWindow.isVisible) {
            toolWindow.show()
        }
    }

    /**
     * Returns the current content of the tool window
     */
    private fun currentContent(): JComponent? {
        // Null when the window has no tabs. Only the first tab, the chat slot, is considered.
        return toolWindow.contentManager.contents.firstOrNull()?.component
    }

    /**
     * Records the session as recently active, then recomputes the tabs so its component can be
     * shown.
     */
    private fun setCurrentChatSession(chatSessionController: ChatSessionController) {
        // Mark the session as recently active
        chatSessionController.persistenceService.updateActiveAt(chatSessionController.session.id)

        updateUi()
    }

    /**
     * Edit-session counterpart of setCurrentChatSession.
     */
    private fun setCurrentEditSession(editSessionController: EditSessionController) {
        editSessionController.persistenceService.updateActiveAt(editSessionController.session.id)
        updateUi()
    }

    /**
     * Replaces the content of the tool window with the given content
     *
     * @param components The content to replace the current content with
     */
    private fun replaceContent(components: Array<JComponent?>) {
        // Disposal is checked here and the swap is deferred through invokeLater. The catch covers
        // only this synchronous part, not the deferred call.
        try {
            val contentFactory = ContentFactory.getInstance()

            // If the window or its project is disposed, the change is only logged and dropped.
            when {
                toolWindow.isDisposed -> log.debug("can not replace content, tool window has been disposed")
                toolWindow.project.isDisposed -> log.debug("can not replace content, project has been disposed")
                else -> {
                    ToolWindowManager.getInstance(
                        project = toolWindow.project
                    ).invokeLater {
                        replaceContentWhenEditsEnabled(contentFactory, toolWindow.contentManager, components)
                    }
                }
            }
        } catch (e: NullPointerException) {
            log.warn(
                "Failed to replace content in Copilot Chat tool window",
                e,
            )
        }
    }

    /**
     * Replaces the content of the tool window with the given content when edits are enabled
     * @param contentFactory The content factory to create the content
     * @param contentManager The content manager to add the content to
     * @param components The content to replace the current content with
     */
    private fun replaceContentWhenEditsEnabled(
        contentFactory: ContentFactory,
        contentManager: ContentManager,
        components: Array<JComponent?>
    ) {
        // Edits Enabled
        toolWindow.component.putClientProperty("HideIdLabel", "true")

        // Store old contents
        val lastContentsList = contentManager.contents.map { it.component }.toMutableList()
        // Merges the new components into the old tab list: a non-null entry replaces the same
        // position or is appended, and a null keeps the old component. For example, old [A, B]
        // with [null, D] gives [A, D]. With no old tabs, [null, D] gives [D], so D lands at index
        // 0.
        val finalContentsList = lastContentsList.toMutableList()
        for (index in components.indices) {
            if (components[index] != null) {
                if (index < finalContentsList.count()) {
                    finalContentsList[index] = components[index]
                } else {
                    finalContentsList.add(components[index])
                }
            }
        }

        // Remove old contents
        contentManager.removeAllContents(true)

        // Add new contents
        finalContentsList.forEachIndexed { index, jComponent ->
            if (jComponent != null) {
                // Titles follow position only, so whatever sits at index 0 is named Chat,
                // including the D in the example above.
                val title = if (index == 0) "Chat" else "Copilot Edits"
                // Informational panels are neither chat nor edit components, so their tabs get no
                // focus target.
                val content = contentFactory.createContent(jComponent, title, false)
                // The tab's input takes the focus when the tab is selected.
                content.preferredFocusableComponent = (jComponent as? ChatSessionTransitionalComponent)?.chatSessionComponent?.chatInputPanel?.getTextInputArea()
                    ?: (jComponent as? EditSessionTransitionalComponent)?.editSessionComponent?.inputPanel?.textInputArea
                contentManager.addContent(content)

                // Check whether or not to select the content
                val selectContent = when {
                    // Content unchanged
                    index < lastContentsList.count() && lastContentsList[index] == finalContentsList[index] -> false

                    // Chat change - always select chat
                    index == 0 -> true

                    // Chat unchanged - select edits
                    index == 1 && !lastContentsList.isEmpty() && lastContentsList[0] == finalContentsList[0] && lastContentsList.getOrNull(1) is EditSessionTransitionalComponent -> true

                    else -> false
                }

                // If a slot kept the same component, it is not selected. A changed chat tab is
                // always selected. A changed edits tab is selected only when chat kept its
                // component and an edit session gives way to another (not the loading panel at
                // start). For example, old [A, B] and final [A, D] selects edits, while final
                // [C, D] selects chat.
                if (selectContent) {
                    contentManager.setSelectedContent(content)
                }
            }
        }
    }

    companion object {
        /**
         * The same string that onCopilotReady uses to look up this window's content manager.
         */
        const val ID = "GitHub Copilot Chat"
    }

    /**
     * Executes the block when the project is disposed
     *
     * @param block the action to run on disposal
     */
    private fun onProjectDisposed(block: () -> Unit) {
        // Ties cleanup to the project's disposal rather than to this panel, as
        // subscribeToPreconditions relies on.
        toolWindow.project.onDisposed {
            block()
        }
    }
}
