/*
 * Base controller for one edit session. Subclasses supply the session, its manager, locking,
 * deletion and working-set edits, while this class sends requests and cancels them. executeRequest
 * records the request in the session history on a pooled thread, then sendRequest passes it to the
 * conversation service with a handler that forwards every progress callback to the middleware
 * list. Replies under way are tracked per message component in activeCopilotResponses, and
 * stopActiveResponses winds them down. destroyEditSession ends the service-side conversation when
 * an id exists, then disposes the session.
 */
package com.github.cyvotia.edit.session

import com.github.cyvotia.edit.conversation.ConversationProgressHandler
import com.github.cyvotia.edit.conversation.ConversationService
import com.github.cyvotia.edit.conversation.ConversationServiceFactory
import com.github.cyvotia.edit.conversation.CopilotConversationServiceFactory
import com.github.cyvotia.edit.conversation.agent.rpc.command.EditConversationDestroyCommand
import com.github.cyvotia.edit.conversation.conversationProgressHandler
import com.github.cyvotia.edit.message.CopilotEditMessageComponent
import com.github.cyvotia.edit.message.EditMessage
import com.github.cyvotia.edit.message.toStringContent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import io.ktor.util.collections.ConcurrentMap
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

abstract class SessionController(
    conversationServiceFactory: ConversationServiceFactory = CopilotConversationServiceFactory,
) {
    abstract val session: EditSession
    abstract val editSessionManager: SessionManager?

    val activeCopilotResponses: MutableMap<CopilotEditMessageComponent, ActiveResponse> = ConcurrentMap()
    /**
     * Built once per controller, and the factory receives this controller.
     */
    val conversationService: ConversationService = conversationServiceFactory.create(this)

    abstract fun unlockSession()

    abstract fun lockSession()
    abstract fun deleteSession()

    /**
     * The service's replies are cancelled first, then each tracked component stops typing, is
     * marked cancelled, has its response cancelled with the given flag, and is dropped from the
     * map.
     */
    fun stopActiveResponses(isResponseFiltered: Boolean = false) {
        conversationService.cancelReplies()

        for ((copilotEditMessageComponent, activeResponse) in activeCopilotResponses) {
            copilotEditMessageComponent.typeWriter.stop()
            copilotEditMessageComponent.setCancelled()
            activeResponse.cancel(isResponseFiltered)
            removeActiveResponse(copilotEditMessageComponent)
        }
    }

    /**
     * Removing a component that is not tracked does nothing.
     */
    fun removeActiveResponse(copilotMessageComponent: CopilotEditMessageComponent) {
        if (activeCopilotResponses.containsKey(copilotMessageComponent))
            activeCopilotResponses.remove(copilotMessageComponent)
    }

    open fun updateInput(input: String?) {}
    open fun getSessionInput(): String? = null

    abstract fun isUnlocked(editSession: EditSession): Boolean
    abstract fun addWorkingSetItem(file: VirtualFile)
    abstract fun removeWorkingSetItem(file: VirtualFile)
    abstract fun markWorkingSetItemUpdated(file: VirtualFile, newContent: String)

    /**
     * Returns at once, and the work runs on a pooled thread. runBlocking keeps that thread until
     * the launched sendRequest finishes. onResponse defaults to doing nothing.
     */
    fun executeRequest(
        request: EditMessage,
        middleware: List<ConversationProgressHandler>,
        onResponse: () -> Unit = {}
    ) {
        val application = ApplicationManager.getApplication()

        application.executeOnPooledThread {
            runBlocking {
                // The request text enters the history before it is sent, so it stays there even if
                // the reply fails.
                session.history.add(request.content.toStringContent())

                launch {
                    sendRequest(request, middleware, onResponse)
                }
            }
        }
    }

    /**
     * A blank conversation id means there is nothing to destroy on the service side, but the
     * session is disposed either way.
     */
    fun destroyEditSession() {
        if (session.conversationId.isNotBlank())
            conversationService.destroyConversation(EditConversationDestroyCommand(session.conversationId))

        Disposer.dispose(session)
    }

    private suspend fun sendRequest(
        request: EditMessage,
        middleware: List<ConversationProgressHandler>,
        onResponse: () -> Unit = {}
    ) {
        // Each callback forwards to every middleware handler in list order. onResponse runs after
        // them only on complete or error, never on partial results, begin or unauthorized; it runs
        // on the UI thread after what they queued there, once the answer is in its message.
        conversationService.onReply(
            request,
            conversationProgressHandler(
                onComplete = {
                    middleware.forEach { h -> h.onComplete(it) }
                    ApplicationManager.getApplication().invokeLater { onResponse() }
                },
                onPartialResult = {
                    middleware.forEach { h -> h.onPartialResult(it) }
                },
                onError = {
                    middleware.forEach { h -> h.onError(it) }
                    ApplicationManager.getApplication().invokeLater { onResponse() }
                },
                onBegin = { result, disposable ->
                    middleware.forEach { h -> h.onBegin(result, disposable) }
                },
                onUnauthorized = {
                    middleware.forEach { h -> h.onUnauthorized(it) }
                }
            )
        )
    }
}

/**
 * Reads through to the session's last message.
 */
val SessionController.lastMessage: String
    get() = session.lastMessage
