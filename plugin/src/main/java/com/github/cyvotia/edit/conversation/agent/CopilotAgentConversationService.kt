/*
 * Runs edit-conversation replies against the agent and routes their streamed progress to a
 * ConversationProgressHandler. Each reply gets a fresh partial-result token and registers a
 * progress listener that reacts only to that token. It then either creates a conversation,
 * replaying the session's stored messages, or continues the session's existing conversation. The
 * shared activeTokens set gates which progress and promise errors still reach the handler: onReply
 * resets it, the end notification and send failures remove from it, and cancelReplies empties it
 * before cancelling every pending request promise.
 */
package com.github.cyvotia.edit.conversation.agent

import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationError
import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.edit.conversation.ConversationProgressHandler
import com.github.cyvotia.edit.conversation.ConversationService
import com.github.cyvotia.edit.conversation.agent.rpc.FileInWorkingSet
import com.github.cyvotia.edit.conversation.agent.rpc.partialResultToken
import com.github.cyvotia.edit.conversation.agent.rpc.turnsBuilder
import com.github.cyvotia.edit.conversation.agent.rpc.command.EditConversationCreateCommand
import com.github.cyvotia.edit.conversation.agent.rpc.command.EditConversationDestroyCommand
import com.github.cyvotia.edit.conversation.agent.rpc.command.EditConversationTurnCommand
import com.github.cyvotia.edit.conversation.agent.rpc.message.CopilotEditsConversationResultProgress
import com.github.cyvotia.edit.conversation.agent.rpc.message.EditConversationError
import com.github.cyvotia.edit.message.EditMessage
import com.github.cyvotia.edit.message.toStringContent
import com.github.cyvotia.edit.message.workingSet.EditReference
import com.github.cyvotia.edit.message.workingSet.toFileEditReferences
import com.github.cyvotia.edit.message.workingSet.FileEditReference
import com.github.cyvotia.edit.session.SessionController
import com.github.cyvotia.lang.agent.lsp.AgentWorkspaceFolders
import com.github.cyvotia.platform.utils.FileService
import com.github.cyvotia.platform.utils.ProjectUtils
import com.github.cyvotia.platform.utils.isRejected
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.settings.CopilotApplicationSettings
import com.github.cyvotia.settings.CopilotChatLocale
import com.google.gson.internal.LazilyParsedNumber
import com.intellij.openapi.Disposable

import java.util.concurrent.ConcurrentHashMap

import org.jetbrains.concurrency.CancellablePromise

/**
 * Collaborators default to fresh instances, so tests can pass their own logger, client or file
 * service.
 */
internal class CopilotAgentConversationService(
    override val sessionController: SessionController,
    private val log: Logger = GitHubLogger(CopilotAgentConversationService::class.java),
    private val client: CopilotAgentConversationClient = CopilotAgentConversationClient(),
    private val fileService: FileService = FileService(),
) : ConversationService {
    /**
     * Grows by one promise per successfully sent reply and is emptied only by cancelReplies.
     */
    private val conversationProgressPromises: MutableList<CancellablePromise<*>> = mutableListOf()
    /**
     * A concurrent set, because the progress listener and the promise error callback read and
     * remove tokens as well as onReply and cancelReplies.
     */
    private val activeTokens = ConcurrentHashMap.newKeySet<String>()

    override suspend fun onReply(message: EditMessage, handler: ConversationProgressHandler) {
        val partialResultToken = partialResultToken()
        // Clearing first leaves only the newest reply's token active, so late progress for an
        // earlier reply's token fails the check below and is not handled.
        activeTokens.clear()
        activeTokens.add(partialResultToken)

        // The listener returns true only for progress with this reply's token while that token is
        // still active, and false for everything else.
        client.registerProgressListener({ progress: CopilotEditsConversationResultProgress, disposable: Disposable ->
            if (progress.token == partialResultToken && partialResultToken in activeTokens) {

                when {
                    // ignore
                    progress.isEmptyProgress() -> log.debug("Ignore empty progress for partial result token '${progress.token}'")
                    // Only the first progress value is passed on at the start, together with the
                    // disposable supplied for this listener.
                    progress.isBegin() -> handler.onBegin(progress.value[0], disposable)
                    progress.isGeneratingCodeEdits() -> handler.onPartialResult(progress.value)
                    progress.isEnd() -> {
                        // clean up tracked partial result tokens
                        activeTokens.remove(partialResultToken)
                        val error = progress.value[0].error
                        // A refusal of the user is checked before the error, as on the chat side.
                        val unauthorized = progress.value[0].unauthorized
                        // When a progress carries both an unauthorized value and an error, only
                        // onUnauthorized is called.
                        if (unauthorized != null) handler.onUnauthorized(unauthorized)
                        else if (error != null) {
                            // A cancelled conversation is only logged, so the handler gets neither
                            // onError nor onComplete.
                            if (error.isCancelled()) log.debug("Conversation cancelled")
                            else handler.onError(error)
                        } else {
                            // Completion receives the whole progress value list, not just its
                            // first element.
                            handler.onComplete(progress.value)
                        }
                    }
                }
                true
            } else {
                false
            }
        }, CopilotEditsConversationResultProgress::class.java)

        when (val sendMessageResult = sendMessageToAgent(message, partialResultToken, handler)) {
            is SendMessageToAgentResult.Error -> {
                // A request that could not be sent deactivates its token and unlocks the session
                // before reporting an error, using an empty message when the cause has none.
                activeTokens.remove(partialResultToken)
                sessionController.unlockSession()
                handler.onError(EditConversationError(sendMessageResult.cause.message ?: "", false, false))
            }

            is SendMessageToAgentResult.Success<*> -> {
                // The promise is kept so cancelReplies can cancel it later.
                conversationProgressPromises.add(sendMessageResult.promise)
                // A request the server rejects ends the reply with its error, unless it was cancelled.
                sendMessageResult.promise.onError { error ->
                    if (activeTokens.remove(partialResultToken)) handler.onError(editConversationError(error))
                }
            }
        }

    }

    /**
     * The session decides the path: an uninitialized session creates a conversation, and any other
     * session continues it with its conversation id.
     */
    private fun sendMessageToAgent(
        message: EditMessage,
        partialResultToken: String,
        handler: ConversationProgressHandler,
    ): SendMessageToAgentResult {
        return when {
            sessionController.session.isNotInitialized -> {
                // Creation replays the session's stored messages in addition to the new one.
                when (val result = createConversation(partialResultToken, message, sessionController.session.messages, handler)) {
                    is CreateConversationResult.Error -> SendMessageToAgentResult.Error(result.cause)
                    is CreateConversationResult.Success -> SendMessageToAgentResult.Success(result.cancellablePromise)
                }
            }

            else -> {
                when (val result = continueConversation(message, partialResultToken, handler)) {
                    is ContinueConversationResult.Error -> SendMessageToAgentResult.Error(result.cause)
                    is ContinueConversationResult.Success -> SendMessageToAgentResult.Success(result.cancellablePromise)
                }
            }
        }
    }

    private fun createConversation(
        partialResultToken: String,
        initialMessage: EditMessage,
        persistedMessages: List<EditMessage>,
        handler: ConversationProgressHandler,
    ): CreateConversationResult {
        // Only messages whose status is OK become turns, queries as requests and responses as
        // answers. The new message is always appended last as a request. For example, stored
        // [query ok, response ok, query failed] plus a new query gives request, response, request.
        val turns = turnsBuilder {
            persistedMessages.forEach { msg ->
                if (msg.status.isOk) {
                    when (msg.type) {
                        ChatMessageType.QUERY -> addRequest(msg.content.toStringContent())
                        ChatMessageType.RESPONSE -> addResponse(msg.content.toStringContent())
                        else -> Unit
                    }
                }
            }
            addRequest(initialMessage.content.toStringContent())
        }
        // Only file references from the working set are sent, each as its uri.
        val files = initialMessage.workingSet.toFileReferences()
        // The workspace folder is null when the best project gives none; the user language comes
        // from the chat language setting.
        val createCommand = EditConversationCreateCommand(
            turns = turns,
            partialResultToken = partialResultToken,
            workingSet = files,
            workspaceFolder = AgentWorkspaceFolders.asWorkspaceFolder(ProjectUtils.getBestProject())?.uri?.uri,
            userLanguage = CopilotChatLocale.getLocaleByDisplayLanguage(CopilotApplicationSettings.settings().chatNaturalLanguage).language,
            model = initialMessage.model,
        )
        // Exceptions thrown while sending become Error. A promise that is already rejected becomes
        // PromiseRejectedError and gets no logging callbacks.
        return try {
            val result = client.createConversation(createCommand)
            when {
                result.isRejected -> CreateConversationResult.PromiseRejectedError()
                else -> {
                    // These callbacks only log. The same promise is returned to the caller, which
                    // adds its own error handling.
                    result.onError {
                        log.warn(it)
                    }.onSuccess {
                        log.debug("Successfully created conversation.")
                    }
                    CreateConversationResult.Success(result)
                }
            }
        } catch (ex: Throwable) {
            CreateConversationResult.Error(ex)
        }
    }

    private fun continueConversation(
        message: EditMessage,
        partialResultToken: String,
        handler: ConversationProgressHandler,
    ): ContinueConversationResult {
        // Continuing relies on the conversation id held by the session being initialized.
        val conversationId = sessionController.session.conversationId
        val userMessage = message.content.toStringContent()
        val files = message.workingSet.toFileReferences()
        val continueCommand = EditConversationTurnCommand(
            message = userMessage,
            partialResultToken = partialResultToken,
            workingSet = files,
            workspaceFolder = AgentWorkspaceFolders.asWorkspaceFolder(ProjectUtils.getBestProject())?.uri?.uri,
            editConversationId = conversationId,
            model = message.model,
        )
        // Same outcome mapping as createConversation: thrown exceptions become Error and an
        // already rejected promise becomes PromiseRejectedError.
        return try {
            val result = client.continueConversation(continueCommand)

            when {
                result.isRejected -> ContinueConversationResult.PromiseRejectedError()
                else -> {
                    result.onError {
                        log.warn(it)
                    }.onSuccess {
                        log.debug("Successfully continued conversation.")
                    }
                    ContinueConversationResult.Success(result)
                }
            }
        } catch (ex: Throwable) {
            ContinueConversationResult.Error(ex)
        }
    }

    override fun cancelReplies() {
        // Tokens are cleared before cancelling, so progress or promise errors raised by the
        // cancellation are ignored by the listener and by the onError gate.
        activeTokens.clear()
        conversationProgressPromises.forEach {
            // A failing cancel is logged and does not stop the remaining promises from being
            // cancelled.
            try {
                it.cancel()
            } catch (ex: Exception) {
                log.warn(ex)
            }
        }
        conversationProgressPromises.clear()
    }

    /**
     * Success is returned as soon as the request is sent, before the server answers. Later
     * failures are only logged. Only Exception, not every Throwable, is caught here.
     */
    override fun destroyConversation(destroyConversationCommand: EditConversationDestroyCommand): DestroyConversationResult {
        return try {
            val result = client.destroyConversation(destroyConversationCommand)
            when {
                result.isRejected -> DestroyConversationResult.PromiseRejectedError()
                else -> {
                    result.onError {
                        log.warn(it)
                    }.onSuccess {
                        log.info("Successfully destroyed conversation: $it")
                    }
                    DestroyConversationResult.Success
                }
            }
        } catch (ex: Exception) {
            DestroyConversationResult.Error(ex)
        }
    }

    /** The error of a request the server rejected: a JSON-RPC error keeps its code and the reason its data names. */
    private fun editConversationError(error: Throwable): EditConversationError =
        ConversationError.of(error).let { EditConversationError(it.message, true, false, it.code?.let { code -> LazilyParsedNumber("$code") }, it.reason) }

    /**
     * References that are not file references are dropped by toFileEditReferences before the
     * mapping.
     */
    private fun List<EditReference>.toFileReferences(): List<FileInWorkingSet> {
        return toFileEditReferences().map { it.toFileReference() }
    }

    /**
     * Only the uri of the file reference is carried into the working-set entry.
     */
    private fun FileEditReference.toFileReference() = FileInWorkingSet(uri = uri)
}
