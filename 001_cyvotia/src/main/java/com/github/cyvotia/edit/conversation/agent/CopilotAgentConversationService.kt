package com.github.cyvotia.edit.conversation.agent

import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.edit.conversation.ConversationProgressHandler
import com.github.cyvotia.edit.conversation.ConversationService
import com.github.cyvotia.edit.conversation.agent.rpc.FileInWorkingSet
import com.github.cyvotia.edit.conversation.agent.rpc.partialResultToken
import com.github.cyvotia.edit.conversation.agent.rpc.turnsBuilder
import com.github.cyvotia.edit.conversation.agent.rpc.command.EditConversationCreateCommand
import com.github.cyvotia.edit.conversation.agent.rpc.command.EditConversationDestroyCommand
import com.github.cyvotia.edit.conversation.agent.rpc.command.EditConversationTurnCommand
import com.github.cyvotia.edit.conversation.agent.rpc.message.ConversationError
import com.github.cyvotia.edit.conversation.agent.rpc.message.CopilotEditsConversationResultProgress
import com.github.cyvotia.edit.message.EditMessage
import com.github.cyvotia.edit.message.workingSet.EditReference
import com.github.cyvotia.edit.message.workingSet.FileEditReference
import com.github.cyvotia.edit.message.workingSet.toFileEditReferences
import com.github.cyvotia.edit.session.SessionController
import com.github.cyvotia.lang.agent.lsp.AgentWorkspaceFolders
import com.github.cyvotia.platform.utils.FileService
import com.github.cyvotia.platform.utils.ProjectUtils
import com.github.cyvotia.platform.utils.isRejected
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.settings.CopilotApplicationSettings
import com.github.cyvotia.settings.CopilotChatLocale
import com.intellij.openapi.util.Disposer
import org.jetbrains.concurrency.CancellablePromise

/**
 * Sends edit messages to the agent client. The first message in a session creates a conversation
 * and later ones continue it. Promises from successful sends are kept so cancelReplies can cancel
 * them.
 */
class CopilotAgentConversationService(
    override val sessionController: SessionController,
    private val log: Logger = GitHubLogger(CopilotAgentConversationService::class.java),
    private val client: CopilotAgentConversationClient = CopilotAgentConversationClient(),
    private val fileService: FileService = FileService(),
) : ConversationService {
    /**
     * Filled only by onReply on success and emptied only by cancelReplies. Finished promises stay
     * until then.
     */
    private val conversationProgressPromises: MutableList<CancellablePromise<*>> = mutableListOf()
    override suspend fun onReply(message: EditMessage, handler: ConversationProgressHandler) {
        // Called before anything is sent, so the handler always sees a begin, even when the send
        // fails.
        handler.onBegin(Disposer.newDisposable())

        // A fresh token for each reply. The listener below uses it to keep partial results from
        // other replies out of this handler.
        val partialResultToken = partialResultToken()

        // Registered before the request goes out, so progress that arrives while the send is still
        // returning is not lost. Returning false leaves a foreign token's progress unhandled here.
        client.registerProgressListener({ progress, _ ->
            // check if the progress id is relevant for this conversation
            if (progress.token != partialResultToken)
                return@registerProgressListener false

            // conduct progress
            handler.onPartialResult(progress.value)
            true
        }, CopilotEditsConversationResultProgress::class.java)

        // Any Error result, including a rejected promise (a subtype of Error in the create and
        // continue results), takes the error branch.
        when (val result = sendMessageToAgent(message, partialResultToken, handler)) {
            is SendMessageToAgentResult.Success<*> -> conversationProgressPromises.add(result.promise)
            is SendMessageToAgentResult.Error -> {
                // if the message fails just unlock the session and show error
                // so that new inputs can be received again

                sessionController.unlockSession()
                // Uses empty text when the cause has no message.
                handler.onError(
                    ConversationError(
                        result.cause.message ?: "",
                        false,
                        false
                    )
                )
            }
        }
    }

    /**
     * Every tracked promise gets a cancel attempt. A throwing cancel is logged and does not stop
     * the rest, and the list is cleared either way.
     */
    override fun cancelReplies() {
        conversationProgressPromises.forEach {
            try {
                it.cancel()
            } catch (ex: Exception) {
                log.warn(ex)
            }
        }
        conversationProgressPromises.clear()
    }

    /**
     * Success means only that the request was not rejected up front. A later failure is only
     * logged. Exceptions thrown by the client become Error.
     */
    override fun destroyConversation(
        destroyConversationCommand: EditConversationDestroyCommand
    ): DestroyConversationResult {
        return try {
            val destroyPromise = client.destroyConversation(destroyConversationCommand)
            when {
                destroyPromise.isRejected() -> {
                    DestroyConversationResult.PromiseRejectedError()
                }

                else -> {
                    destroyPromise.onError { log.warn(it) }
                    destroyPromise.onSuccess { log.info("Successfully destroyed conversation: $it") }
                    DestroyConversationResult.Success
                }
            }
        } catch (e: Exception) {
            DestroyConversationResult.Error(e)
        }
    }

    private fun sendMessageToAgent(
        message: EditMessage,
        partialResultToken: String,
        handler: ConversationProgressHandler
    ): SendMessageToAgentResult {
        // An uninitialized session has no conversation yet, so the full stored history is sent
        // with a create.
        if (sessionController.session.isNotInitialized) {
            // create conversation if this is the first message in the session
            @Suppress("TooGenericExceptionCaught")
            return when (val result =
                createConversation(
                    partialResultToken,
                    message,
                    sessionController.session.messages,
                    handler
                )) {
                is CreateConversationResult.Error -> SendMessageToAgentResult.Error(result.cause)
                is CreateConversationResult.Success -> SendMessageToAgentResult.Success(result.cancellablePromise)
            }
        }
        // continue conversation if message is a part of an existing session
        @Suppress("TooGenericExceptionCaught")
        return when (val result = continueConversation(message, partialResultToken, handler)) {
            is ContinueConversationResult.Error -> SendMessageToAgentResult.Error(result.cause)
            is ContinueConversationResult.Success -> SendMessageToAgentResult.Success(result.cancellablePromise)
        }
    }

    private fun createConversation(
        partialResultToken: String,
        initialMessage: EditMessage,
        persistedMessages: List<EditMessage>,
        handler: ConversationProgressHandler
    ): CreateConversationResult {
        // Only messages with an ok status are replayed, and only QUERY and RESPONSE, in stored
        // order. Example: [QUERY ok, RESPONSE ok, QUERY failed] plus the new message gives
        // request, response, request.
        val conversations = turnsBuilder {
            // add related messages for the new thread
            for (msg in persistedMessages) when (msg.status.isOk) {
                true -> when (msg.type) {
                    ChatMessageType.QUERY -> addRequest(msg.content)
                    ChatMessageType.RESPONSE -> addResponse(msg.content)
                    else -> Unit
                }

                else -> Unit
            }
            // and add the new message to the end
            addRequest(initialMessage.content)
        }
        // Only each file reference's uri is sent.
        val workingSet = toFileReferences(initialMessage.workingSet)
        // Null when the best project has no workspace folder.
        val locale = AgentWorkspaceFolders.asWorkspaceFolder(ProjectUtils.getBestProject())?.uri?.uri
        val createCommand = EditConversationCreateCommand(
            conversations,
            partialResultToken,
            workingSet,
            locale,
            CopilotChatLocale.getLocaleByLanguageName(CopilotApplicationSettings.settings().chatNaturalLanguage).getLanguage(),
            initialMessage.model
        )
        return try {
            val createPromise = client.createConversation(createCommand)
            when {
                // Rejection is checked synchronously. A promise that rejects later is only logged
                // through onError.
                createPromise.isRejected() -> {
                    CreateConversationResult.PromiseRejectedError()
                }

                else -> {
                    createPromise.onError { log.warn(it) }
                    createPromise.onSuccess { handler.onComplete(it) }
                    CreateConversationResult.Success(createPromise)
                }
            }
        } catch (ex: Throwable) {
            CreateConversationResult.Error(ex)
        }
    }

    private fun continueConversation(
        message: EditMessage,
        partialResultToken: String,
        handler: ConversationProgressHandler
    ): ContinueConversationResult {
        // Continues by conversationId and sends only this message's content, with no earlier
        // turns.
        val conversationId = sessionController.session.conversationId
        val content = message.content
        val workingSet = toFileReferences(message.workingSet)
        val locale = AgentWorkspaceFolders.asWorkspaceFolder(ProjectUtils.getBestProject())?.uri?.uri
        val model = message.model
        val continueCommand = EditConversationTurnCommand(
            content,
            conversationId,
            partialResultToken,
            workingSet,
            locale,
            model
        )
        return try {
            val continuePromise = client.continueConversation(continueCommand)
            when {
                continuePromise.isRejected() -> {
                    ContinueConversationResult.PromiseRejectedError()
                }

                else -> {
                    continuePromise.onError { log.warn(it) }
                    continuePromise.onSuccess { handler.onComplete(it) }
                    ContinueConversationResult.Success(continuePromise)
                }
            }
        } catch (ex: Throwable) {
            ContinueConversationResult.Error(ex)
        }
    }

    private fun toFileReferences(workingSet: List<EditReference>): List<FileInWorkingSet> {
        val fileEditReferences = workingSet.toFileEditReferences()
        return fileEditReferences.map(::toFileReference)
    }

    private fun toFileReference(fileEditReference: FileEditReference): FileInWorkingSet {
        // only the uri is set, all other fields keep their defaults
        return FileInWorkingSet(uri = fileEditReference.uri)
    }
}
