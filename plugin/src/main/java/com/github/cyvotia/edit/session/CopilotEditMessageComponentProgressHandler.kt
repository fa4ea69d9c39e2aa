/*
 * Applies streamed edit-conversation events to one message component and its session controller.
 * onBegin registers the active response and records the conversation and turn ids. Partial results
 * are handled later on the UI thread: text-only items update the message content, and items with a
 * uri send their partial text to the document manager. onComplete and onError do their final
 * session work in a typewriter completion listener, so the session is unlocked only after the
 * buffered text has been written out.
 */
package com.github.cyvotia.edit.session

import com.github.cyvotia.edit.conversation.ConversationProgressHandler
import com.github.cyvotia.edit.conversation.agent.rpc.Unauthorized
import com.github.cyvotia.edit.conversation.agent.rpc.message.CopilotEditsConversationResultItem
import com.github.cyvotia.edit.conversation.agent.rpc.message.EditConversationError
import com.github.cyvotia.edit.conversation.agent.rpc.message.FileGenerationStatus
import com.github.cyvotia.edit.message.CopilotEditMessageComponent
import com.github.cyvotia.edit.message.EditMessageDocumentManager
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager

/**
 * A responder that manages updating a [CopilotEditMessageComponent] as the response updates come in.
 *
 * @property copilotMessageComponent The [CopilotEditMessageComponent] to be updated on new progress.
 * @property sessionController The session controller that is controlling this progress handler.
 * @property log The [Logger] for this class.
 */
class CopilotEditMessageComponentProgressHandler(
    private val copilotMessageComponent: CopilotEditMessageComponent,
    private val sessionController: SessionController,
    private val log: Logger = GitHubLogger(CopilotEditMessageComponentProgressHandler::class.java)
) : ConversationProgressHandler() {

    /**
     * Created once per handler, so every document edit from this response goes through the same
     * manager.
     */
    private val documentManager = EditMessageDocumentManager(sessionController)

    /**
     * The error is shown and the session is unlocked at once, without waiting on the typewriter.
     */
    override fun onUnauthorized(unauthorized: Unauthorized) {
        copilotMessageComponent.setUnexpectedError()
        sessionController.unlockSession()
    }

    override fun onBegin(resultItem: CopilotEditsConversationResultItem, disposable: Disposable) {
        // Keys the response by this component so the controller can later stop or remove it.
        sessionController.activeCopilotResponses[copilotMessageComponent] = ActiveResponse(disposable) {}
        log.trace("Setting session conversation id to ${resultItem.editConversationId}, set turnId to ${resultItem.editTurnId}")
        sessionController.session.conversationId = resultItem.editConversationId
        // Content is cleared so a new turn does not append to text left from an earlier response.
        copilotMessageComponent.editMessage.content.clear()
        copilotMessageComponent.editMessage.turnId = resultItem.editTurnId
    }

    override fun onComplete(result: List<CopilotEditsConversationResultItem>) {
        // The listener is added before flush so that unlocking, removing the response and
        // refreshing actions all wait until the flushed text is done.
        copilotMessageComponent.typeWriter.addOnCompleteListener {
            sessionController.unlockSession()
            sessionController.removeActiveResponse(copilotMessageComponent)
            copilotMessageComponent.updateActions()
        }
        copilotMessageComponent.typeWriter.flush()
        copilotMessageComponent.loadingPanel.isVisible = false
    }

    override fun onPartialResult(partialResult: List<CopilotEditsConversationResultItem>) {
        // Items are processed in list order inside the deferred block, not on the calling thread.
        ApplicationManager.getApplication().invokeLater {
            if (partialResult.isEmpty()) return@invokeLater
            partialResult.forEach { partialResultItem ->
                handlePartialResultItem(partialResultItem)
            }
        }
    }

    override fun onError(error: EditConversationError) {
        copilotMessageComponent.typeWriter.addOnCompleteListener {
            sessionController.unlockSession()
            // The flag is nullable, so null counts as not filtered.
            if (error.responseIsFiltered == true) {
                copilotMessageComponent.setFilter(error.message)
            } else {
                copilotMessageComponent.setError(error.message, error.code?.toInt(), error.reason)
            }
            copilotMessageComponent.forceRefreshTopPanel()
        }

        copilotMessageComponent.loadingPanel.isVisible = false
        // A filtered error stops every active response of the controller instead of flushing this
        // component's typewriter.
        if (error.responseIsFiltered == true) sessionController.stopActiveResponses(isResponseFiltered = true)
        else copilotMessageComponent.typeWriter.flush()
        // Unlike onComplete, the response is removed right away rather than inside the listener.
        sessionController.removeActiveResponse(copilotMessageComponent)
    }

    private fun handlePartialResultItem(partialResultItem: CopilotEditsConversationResultItem) {
        // The raw response is shown as plain text, or an empty string when it is null, and no
        // document edit is made.
        if (partialResultItem.fileGenerationStatus == FileGenerationStatus.NoCodeBlocksFound.value) {
            // This usually means AI generated a message without code blocks
            copilotMessageComponent.updateContent(partialResultItem.rawResponse ?: "")
            return
        }
        if (partialResultItem.editDescription != null) {
            // Both uri and basename must be non-blank. For example, an item with a description and
            // a uri but a blank basename shows the description but adds no file reference.
            if (!partialResultItem.uri.isNullOrBlank() && !partialResultItem.basename.isNullOrBlank()) {
                copilotMessageComponent.addFileReference(partialResultItem.basename, partialResultItem.uri)
            }
            copilotMessageComponent.updateContent("\n${partialResultItem.editDescription}\n")
        }
        // Only items with a uri and non-blank partial text produce a document edit for that uri.
        if (partialResultItem.uri.isNullOrBlank()) return
        if (!partialResultItem.partialText.isNullOrBlank()) {
            documentManager.addDocumentEdit(partialResultItem.uri, partialResultItem.partialText)
        }
    }
}
