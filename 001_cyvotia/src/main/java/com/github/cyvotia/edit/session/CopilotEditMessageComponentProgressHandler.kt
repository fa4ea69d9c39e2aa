package com.github.cyvotia.edit.session

import com.github.cyvotia.edit.conversation.ConversationProgressHandler
import com.github.cyvotia.edit.conversation.agent.rpc.Unauthorized
import com.github.cyvotia.edit.conversation.agent.rpc.message.ConversationError
import com.github.cyvotia.edit.conversation.agent.rpc.message.CopilotEditsConversationResultItem
import com.github.cyvotia.edit.input.CopilotEditInputWorkingSetViewModel
import com.github.cyvotia.edit.message.CopilotEditMessageComponent
import com.github.cyvotia.edit.message.EditMessageDocumentManager
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager

class CopilotEditMessageComponentProgressHandler(
    private val copilotMessageComponent: CopilotEditMessageComponent,
    private val sessionController: SessionController,
    private val workingSetViewModel: CopilotEditInputWorkingSetViewModel,
    private val log: Logger = GitHubLogger(CopilotEditMessageComponentProgressHandler::class.java)
) : ConversationProgressHandler() {
    /**
     * Only the first partial item sets the conversation id and turnId and clears the content.
     */
    private var initialMessage = true

    private val documentManager = EditMessageDocumentManager(workingSetViewModel)

    override fun onUnauthorized(unauthorized: Unauthorized) {
        copilotMessageComponent.setUnexpectedError()
        sessionController.unlockSession()
    }

    override fun onBegin(disposable: Disposable) {
        // Cancelling this response runs a no-op callback.
        sessionController.activeCopilotResponses[copilotMessageComponent] = ActiveResponse(disposable) {}
    }

    override fun onComplete(result: List<CopilotEditsConversationResultItem>) {
        // Unlocking and removal wait until the typewriter reports completion, which follows the
        // flush below.
        copilotMessageComponent.typeWriter.addOnCompleteListener {
            sessionController.unlockSession()
            sessionController.removeActiveResponse(copilotMessageComponent)

            copilotMessageComponent.updateActions()
        }

        copilotMessageComponent.typeWriter.flush()

        copilotMessageComponent.loadingPanel.isVisible = false
    }

    override fun onPartialResult(partialResult: List<CopilotEditsConversationResultItem>) {
        // Items are applied later on the UI thread, in arrival order, so initialMessage and the
        // edited documents are only touched there.
        ApplicationManager.getApplication().invokeLater {

            if (partialResult.isEmpty()) {
                return@invokeLater
            }

            partialResult.forEach {
                handlePartialResultItem(it)
            }
        }
    }

    override fun onError(error: ConversationError) {
        copilotMessageComponent.typeWriter.addOnCompleteListener {
            sessionController.unlockSession()

            if (error.responseIsFiltered == true) {
                copilotMessageComponent.setFilter(error.message)
            } else {
                copilotMessageComponent.setError(error.message)
            }

            copilotMessageComponent.forceRefreshTopPanel()
        }

        // Filtered errors stop every active response as filtered, which skips their onCancel
        // callbacks. Other errors flush the pending text instead.
        if (error.responseIsFiltered == true) {
            sessionController.stopActiveResponses(true)
        } else {
            copilotMessageComponent.typeWriter.flush()
        }

        sessionController.removeActiveResponse(copilotMessageComponent)
    }

    private fun handlePartialResultItem(partialResultItem: CopilotEditsConversationResultItem) {
        if (initialMessage) {
            log.debug("Setting session conversation id to ${partialResultItem.editConversationId}, set turnId to ${partialResultItem.editTurnId}")
            initialMessage = false
            sessionController.session.conversationId = partialResultItem.editConversationId
            // The content is cleared once, so the descriptions appended below start from empty.
            copilotMessageComponent.editMessage.content = ""

            copilotMessageComponent.editMessage.turnId = partialResultItem.editTurnId
        }

        partialResultItem.editDescription?.let {
            copilotMessageComponent.editMessage.content += "\n$it\n"
        }

        val uri = partialResultItem.uri

        // Items without a uri contribute only their description.
        if (uri.isNullOrBlank()) {
            return
        }

        partialResultItem.partialText?.let {
            if (it.isBlank()) {
                return
            }
            // Chunks for the same uri accumulate, and the manager gets the whole text so far. For
            // example, "ab" followed by "c" passes "abc".
            var partialText = it
            val documents = copilotMessageComponent.editMessage.editedDocuments
            if (documents.containsKey(uri)) {
                partialText = (documents[uri] ?: "") + partialText
            }
            documents[uri] = partialText

            documentManager.addDocumentEdit(copilotMessageComponent.editMessage, uri, partialText)
        }
    }
}
