/*
 * Sends chat messages to the Copilot agent over RPC and routes the agent's progress back to the
 * handler of the reply it belongs to. The first message of a session creates a conversation that
 * carries the whole history; later messages only add a turn to the stored conversation id. Each
 * reply gets a fresh work-done token, which is kept in activeReplies with its handler and matched
 * by a progress listener registered for that reply. A reply ends in one of three ways: an end
 * progress, a rejected request, or cancelReplies. Whichever removes the token first calls the
 * handler's final method. Rating, copying, inserting, deleting a turn and destroying the
 * conversation each wrap one client call, log its outcome, and map it to a Success,
 * PromiseRejectedError or Error result.
 */
package com.github.cyvotia.chat.conversation.agent

import com.github.cyvotia.chat.conversation.ConversationProgressHandler
import com.github.cyvotia.chat.conversation.ConversationService
import com.github.cyvotia.chat.conversation.agent.context.ConversationContextListener
import com.github.cyvotia.chat.conversation.agent.context.CopilotAgentConversationContextListener
import com.github.cyvotia.chat.conversation.agent.rpc.Capabilities
import com.github.cyvotia.chat.conversation.agent.rpc.Document
import com.github.cyvotia.chat.conversation.agent.rpc.FileReference
import com.github.cyvotia.chat.conversation.agent.rpc.PartialFollowUp
import com.github.cyvotia.chat.conversation.agent.rpc.turnsBuilder
import com.github.cyvotia.chat.conversation.agent.rpc.workDoneToken
import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationCreateCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationDestroyCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationRatingCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationTurnCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.CopyCodeBlockCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.DeleteTurnCommand
import com.github.cyvotia.chat.conversation.agent.rpc.command.InsertCodeBlockCommand
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationError
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationProgress
import com.github.cyvotia.chat.message.ChatFollowUp
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.message.references.ChatReference
import com.github.cyvotia.chat.message.references.FileChatReference
import com.github.cyvotia.chat.message.references.toFileChatReferences
import com.github.cyvotia.chat.session.SessionController
import com.github.cyvotia.lang.agent.lsp.AgentWorkspaceFolders
import com.github.cyvotia.platform.utils.FileService
import com.github.cyvotia.platform.utils.ProjectUtils
import com.github.cyvotia.platform.utils.getUri
import com.github.cyvotia.platform.utils.isRejected
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.platform.utils.safelyDispose
import com.github.cyvotia.settings.CopilotApplicationSettings
import com.github.cyvotia.settings.CopilotChatLocale
import com.intellij.openapi.util.Disposer

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.concurrency.CancellablePromise
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Conversation service that talks to the Copilot agent over RPC.
 */
class CopilotAgentConversationService(
    override val sessionController: SessionController,
    private val log: Logger = GitHubLogger(CopilotAgentConversationService::class.java),
    private val client: CopilotAgentConversationClient = CopilotAgentConversationClient(),
    private val fileService: FileService = FileService(),
    contextListener: ConversationContextListener? = null,
) : ConversationService {

    /** Falls back to the shared default listener when none is given. */
    private val contextListener = contextListener ?: getDefaultContextListener()

    /**
     * Promises are added per sent reply and removed only by cancelReplies, which cancels and then
     * clears them all. A retry may add one on another thread while they are cancelled.
     */
    private val conversationProgressPromises = CopyOnWriteArrayList<CancellablePromise<*>>()

    /** The handlers of the replies still running, by work-done token; Stop ends each where it is. */
    private val activeReplies: MutableMap<String, ConversationProgressHandler> = ConcurrentHashMap()
    /**
     * Each onReply gives it a callback that sends the same message again with the same handler. It
     * is started in init and disposed by destroyConversation.
     */
    private val retryConversationHandler = RetryConversationHandler()

    /**
     * When no listener is passed in, every new service calls start again on the same shared
     * default listener.
     */
    init {
        this.contextListener.start()
        retryConversationHandler.start()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    companion object {
        /**
         * Set by the first call to getDefaultContextListener and reused by every later service
         * built without its own listener.
         */
        private var agentContextListener: ConversationContextListener? = null

        private fun getDefaultContextListener(): ConversationContextListener =
            agentContextListener ?: CopilotAgentConversationContextListener().also { agentContextListener = it }
    }

    /**
     * Registers the reply under a new token, listens for its progress, and then sends the message.
     * The handler hears of failure either through progress (error or unauthorized) or from the
     * send result, but only once, because each path removes the token first.
     */
    override suspend fun onReply(
        message: ChatMessage,
        handler: ConversationProgressHandler,
    ) {
        // A new token is made on every call, including retries, so a resent message never gets
        // progress meant for an earlier attempt.
        val workDoneToken = workDoneToken()
        activeReplies[workDoneToken] = handler

        // The callback starts a coroutine that runs onReply again, so a retry registers its own
        // token and listener.
        retryConversationHandler.rememberCallback {
            GlobalScope.launch {
                onReply(message, handler)
            }
        }

        // The listener gets every ConversationProgress. It returns true only for progress with
        // this reply's token while the reply is still active, and false for everything else.
        val progressListener = client.registerProgressListener({ progress, disposable ->
            // A reply that ended otherwise (stopped, or refused by the server) takes no more progress.
            if (progress.token == workDoneToken && workDoneToken !in activeReplies) disposable.safelyDispose()
            if (progress.token == workDoneToken && workDoneToken in activeReplies) {
                // The conversation is known from its progress, before the request is answered.
                progress.value.conversationId?.let { sessionController.session.conversationId = it }
                when {
                    // The handler receives the listener's disposable at begin, together with
                    // control of it.
                    progress.isBegin ->
                        handler.onBegin(disposable)

                    progress.isReport ->
                        handler.onProgress(progress.value)

                    // The token is removed before dispatch. Later progress with the same token is
                    // then only disposed, and a later cancelReplies or request error cannot end
                    // this reply a second time.
                    progress.isEnd -> {
                        activeReplies.remove(workDoneToken)
                        when {
                            // Unauthorized is checked before error, so when both are set only
                            // onUnauthorized runs.
                            progress.value.unauthorized != null ->
                                handler.onUnauthorized(progress.value.unauthorized)

                            progress.value.error != null ->
                                handler.onError(progress.value.error)

                            else ->
                                handler.onComplete(progress.value)
                        }

                        // The listener is released after the handler has run, so no further
                        // progress reaches it.
                        disposable.safelyDispose()
                    }
                }

                true
            } else {
                false
            }
        }, ConversationProgress::class.java)

        // A follow-up is reduced to its id and type. It is null when the message has none.
        when (val sendMessageToAgentResult = sendMessageToAgent(message, workDoneToken, message.followUp?.toPartial())) {
            is SendMessageToAgentResult.Success -> {
                // The promise is kept so that cancelReplies can cancel the request while the reply
                // is still running.
                conversationProgressPromises += sendMessageToAgentResult.promise
                // A request the server rejects ends the reply with its error.
                // No end progress follows it, so the progress listener is released too.
                sendMessageToAgentResult.promise.onError { error ->
                    activeReplies.remove(workDoneToken)?.onError(ConversationError.of(error))
                    progressListener.safelyDispose()
                }
            }

            is SendMessageToAgentResult.Error -> {
                // Sending failed before any progress could arrive, so the session is unlocked here,
                // the progress listener released, and the handler gets the cause's message, or an
                // empty string when it has none.
                sessionController.unlockSession()
                progressListener.safelyDispose()
                handler.onError(
                    ConversationError(
                        sendMessageToAgentResult.cause.message.orEmpty(),
                        false,
                        false,
                    ),
                )
            }

        }
    }

    /**
     * Creates a conversation while the session is not initialized, and otherwise adds a turn.
     * Either way, the result is folded into SendMessageToAgentResult with the promise or the
     * cause.
     */
    private fun sendMessageToAgent(
        message: ChatMessage,
        workDoneToken: String,
        followUp: PartialFollowUp?,
    ): SendMessageToAgentResult {
        if (!sessionController.session.isNotInitialized) {
            return when (val continueConversationResult = continueConversation(message, workDoneToken, followUp)) {
                is ContinueConversationResult.Error -> SendMessageToAgentResult.Error(
                    cause = continueConversationResult.cause
                )

                is ContinueConversationResult.Success -> SendMessageToAgentResult.Success(
                    promise = continueConversationResult.cancellablePromise
                )
            }
        } else {
            // The message being sent is excluded by identity from the history because
            // createConversation adds it last as the new request. Without this filter it would
            // appear twice.
            return when (val createConversationResult =
                createConversation(workDoneToken, message, sessionController.session.messages.filter { it !== message })
            ) {
                is CreateConversationResult.Error -> SendMessageToAgentResult.Error(
                    cause = createConversationResult.cause
                )

                is CreateConversationResult.Success -> SendMessageToAgentResult.Success(
                    promise = createConversationResult.cancellablePromise
                )
            }
        }
    }

    private fun createConversation(
        workDoneToken: String,
        initialMessage: ChatMessage,
        persistedMessages: List<ChatMessage>,
    ): CreateConversationResult {
        // Only messages with an OK status add text, and only QUERY and RESPONSE types count. For
        // example, the history [query ok, response failed] followed by a new message yields two
        // requests and no response. An agent slug is added for every message, whatever its status
        // or type.
        val turns = turnsBuilder {
            persistedMessages.forEach {
                if (it.status.isOk) {
                    when (it.type) {
                        ChatMessageType.QUERY -> addRequest(it.content)
                        ChatMessageType.RESPONSE -> addResponse(it.content)
                        else -> {}
                    }
                }

                addAgentSlug(it.agent?.slug)
            }

            addRequest(initialMessage.content)
        }

        // The agent is told which skills the context listener's registry holds, by their ids.
        val capabilities = Capabilities(contextListener.skillRegistry.skillIds)

        val references =
            toFileReferences(initialMessage.references)

        val doc = getCurrentDocument()

        // The URI of the best project's workspace folder, or null when there is no project or
        // folder.
        val workspaceFolder =
            AgentWorkspaceFolders.asWorkspaceFolder(ProjectUtils.getBestProject())?.uri?.uri

        val source = sessionController.session.source.rpcValue

        // The chat language setting holds a display name, and that name is mapped back to a locale
        // so the language code is sent.
        val chatNaturalLanguage =
            CopilotChatLocale.getLocaleByDisplayLanguage(CopilotApplicationSettings.settings().chatNaturalLanguage).language

        val ignoredSkills = initialMessage.ignoredSkills

        val model = initialMessage.model

        val createCommand = ConversationCreateCommand(
            turns = turns,
            workDoneToken = workDoneToken,
            capabilities = capabilities,
            references = references,
            doc = doc,
            ignoredSkills = ignoredSkills,
            source = source,
            workspaceFolder = workspaceFolder,
            chatNaturalLanguage = chatNaturalLanguage,
            model = model,
        )

        // A promise that is already rejected is reported without attaching handlers. Anything the
        // client throws, not only Exceptions, becomes an Error result.
        return try {
            val promise = client.createConversation(createCommand)

            if (promise.isRejected) {
                CreateConversationResult.PromiseRejectedError()
            } else {
                promise.onError {
                    log.warn(it)
                }

                // The id from the response overwrites the one that may already have been taken
                // from progress.
                promise.onSuccess {
                    sessionController.session.conversationId = it.conversationId
                }

                CreateConversationResult.Success(promise)
            }
        } catch (ex: Throwable) {
            CreateConversationResult.Error(ex)
        }
    }

    /**
     * Sends only the new message with the stored conversation id. Unlike a create, it may also
     * carry a follow-up and a confirmation response, and no history is sent.
     */
    private fun continueConversation(
        message: ChatMessage,
        workDoneToken: String,
        followUp: PartialFollowUp? = null,
    ): ContinueConversationResult {
        val conversationId = sessionController.session.conversationId
        val messageText = message.content
        val references = toFileReferences(message.references)

        val doc = getCurrentDocument()
        val workspaceFolder = AgentWorkspaceFolders.asWorkspaceFolder(ProjectUtils.getBestProject())?.uri?.uri
        val confirmationResponse = message.confirmationResponse
        val ignoredSkills = message.ignoredSkills
        val model = message.model

        val continueCommand = ConversationTurnCommand(
            conversationId = conversationId,
            message = messageText,
            workDoneToken = workDoneToken,
            doc = doc,
            workspaceFolder = workspaceFolder,
            followUp = followUp,
            references = references,
            ignoredSkills = ignoredSkills,
            confirmationResponse = confirmationResponse,
            model = model,
        )
        // This uses the same rejected-check, logging and id update as createConversation.
        return try {
            val promise = client.continueConversation(continueCommand)

            if (promise.isRejected) {
                ContinueConversationResult.PromiseRejectedError()
            } else {
                promise.onError {
                    log.warn(it)
                }

                promise.onSuccess {
                    sessionController.session.conversationId = it.conversationId
                }

                ContinueConversationResult.Success(promise)
            }
        } catch (ex: Throwable) {
            ContinueConversationResult.Error(ex)
        }
    }

    /**
     * The keys are copied before removal. remove returns the handler only to whichever caller
     * takes it first, so a reply racing with its end progress is never both completed and
     * cancelled.
     */
    override fun cancelReplies() {
        // The replies still running end where they are, as cancelled.
        activeReplies.keys.toList().forEach { activeReplies.remove(it)?.onError(ConversationError.CANCELLED) }

        // A promise that throws on cancel is logged and skipped, so the remaining promises are
        // still cancelled.
        conversationProgressPromises.forEach {
            try {
                it.cancel()
            } catch (e: Exception) {
                log.warn(e)
            }
        }

        conversationProgressPromises.clear()
    }

    /**
     * The rating command is built from the session, the rated message and the currently open
     * document. Any Exception while building or sending it becomes an Error result.
     */
    override fun rateChatMessage(chatMessage: ChatMessage): RateConversationMessageResult {
        return try {
            val command = ConversationRatingCommand.forMessage(sessionController.session, chatMessage, getCurrentDocument())
            val promise = client.rateConversationMessage(command)

            if (promise.isRejected) {
                RateConversationMessageResult.PromiseRejectedError()
            } else {
                promise.onError {
                    log.warn(it)
                }

                promise.onSuccess {
                    log.info("Successfully rated message: $it")
                }

                RateConversationMessageResult.Success
            }
        } catch (e: Exception) {
            RateConversationMessageResult.Error(e)
        }
    }

    /**
     * Sets the current document on the caller's command object before sending it, replacing any
     * doc it already held.
     */
    override fun copyCodeBlock(copyCodeBlockCommand: CopyCodeBlockCommand): CopyCodeBlockResult {
        return try {
            copyCodeBlockCommand.apply {
                doc = getCurrentDocument()
            }

            val promise = client.copyCodeBlock(copyCodeBlockCommand)

            if (promise.isRejected) {
                CopyCodeBlockResult.PromiseRejectedError()
            } else {
                promise.onError {
                    log.warn(it)
                }

                promise.onSuccess {
                    log.info("Successfully copied code block: $it")
                }

                CopyCodeBlockResult.Success
            }
        } catch (e: Exception) {
            CopyCodeBlockResult.Error(e)
        }
    }

    /**
     * Like copyCodeBlock, this overwrites the command's doc with the current file before the call.
     */
    override fun insertCodeBlock(insertCodeBlockCommand: InsertCodeBlockCommand): InsertCodeBlockResult {
        return try {
            insertCodeBlockCommand.apply {
                doc = getCurrentDocument()
            }

            val promise = client.insertCodeBlock(insertCodeBlockCommand)

            if (promise.isRejected) {
                InsertCodeBlockResult.PromiseRejectedError()
            } else {
                promise.onError {
                    log.warn(it)
                }

                promise.onSuccess {
                    log.info("Successfully inserted code block: $it")
                }

                InsertCodeBlockResult.Success
            }
        } catch (e: Exception) {
            InsertCodeBlockResult.Error(e)
        }
    }

    /**
     * The command is sent as given. No document is attached.
     */
    override fun deleteTurn(deleteTurnCommand: DeleteTurnCommand): DeleteTurnResult {
        return try {
            val promise = client.deleteTurn(deleteTurnCommand)

            if (promise.isRejected) {
                DeleteTurnResult.PromiseRejectedError()
            } else {
                promise.onError {
                    log.warn(it)
                }

                promise.onSuccess {
                    log.info("Successfully deleted turn: $it")
                }

                DeleteTurnResult.Success
            }
        } catch (e: Exception) {
            DeleteTurnResult.Error(e)
        }
    }

    /**
     * The retry handler is disposed before the RPC, so it is gone even when the call throws or is
     * rejected. After this, onReply still passes callbacks to the disposed handler.
     */
    override fun destroyConversation(destroyConversationCommand: ConversationDestroyCommand): DestroyConversationResult {
        return try {
            Disposer.dispose(retryConversationHandler)

            val promise = client.destroyConversation(destroyConversationCommand)

            if (promise.isRejected) {
                DestroyConversationResult.PromiseRejectedError()
            } else {
                promise.onError {
                    log.warn(it)
                }

                promise.onSuccess {
                    log.info("Successfully destroyed conversation: $it")
                }

                DestroyConversationResult.Success
            }
        } catch (e: Exception) {
            DestroyConversationResult.Error(e)
        }
    }

    /**
     * Only the id and type of the follow-up reach the agent.
     */
    private fun ChatFollowUp.toPartial(): PartialFollowUp = PartialFollowUp(id = id, type = type)

    /**
     * Each resulting reference keeps only the URI of its file reference.
     */
    private fun toFileReferences(references: List<ChatReference>): List<FileReference> =
        references.toFileChatReferences().map { it.toFileReference() }

    private fun FileChatReference.toFileReference(): FileReference = FileReference(uri = this.uri)

    /**
     * Null when no file is current, which leaves doc unset in every command that uses it.
     */
    private fun getCurrentDocument(): Document? = fileService.currentFile?.let { Document(it.getUri()) }
}
