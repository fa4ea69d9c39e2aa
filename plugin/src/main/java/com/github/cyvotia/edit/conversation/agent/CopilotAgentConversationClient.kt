package com.github.cyvotia.edit.conversation.agent

import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotSetModelPolicyCommand
import com.github.cyvotia.edit.conversation.agent.rpc.command.EditConversationCreateCommand
import com.github.cyvotia.edit.conversation.agent.rpc.command.EditConversationDestroyCommand
import com.github.cyvotia.edit.conversation.agent.rpc.command.EditConversationTurnCommand
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.rpc.JsonRPC
import com.github.cyvotia.lang.agent.rpc.JsonRpcNotificationListener
import com.github.cyvotia.util.CopilotEditsMockResponseUtil
import com.google.gson.JsonElement
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The edit requests to the language server, and the progress it sends for them.
 */
class CopilotAgentConversationClient(
    private val agent: CopilotAgentProcessService = CopilotAgentProcessService.getInstance(),
) {
    /**
     * The listener gets each progress notification read as [type], with a disposable that removes
     * the listener; it returns false for progress that is not its own. That disposable is returned.
     */
    fun <T> registerProgressListener(listener: (T, Disposable) -> Boolean, type: Class<T>): Disposable {
        val disposable = Disposer.newDisposable()
        val registered = ProgressListener { message ->
            val progress = try { JsonRPC.parseResponse(message, type) } catch (e: RuntimeException) { null }
            progress != null && listener(progress, disposable)
        }
        progressListeners(agent).add(registered)
        Disposer.register(disposable) { progressListeners(agent).remove(registered) }
        return disposable
    }

    /** With the mock switch on (a system property), the server is first told to answer with its mock response. */
    fun createConversation(command: EditConversationCreateCommand) = agent.run {
        if (CopilotEditsMockResponseUtil.shouldSendCommand()) executeCommand(CopilotEditsMockResponseUtil.getMockCommand())
        executeCommand(command)
    }

    fun continueConversation(command: EditConversationTurnCommand) = agent.executeCommand(command)

    fun destroyConversation(command: EditConversationDestroyCommand) = agent.executeCommand(command)

    fun setModelPolicy(command: CopilotSetModelPolicyCommand) = agent.executeCommand(command)

    private fun interface ProgressListener {
        fun onProgress(message: JsonElement): Boolean
    }

    companion object {
        private const val PROGRESS = "\$/progress"
        private val listeners = HashMap<CopilotAgentProcessService, MutableList<ProgressListener>>()

        /** One progress listener per language server service hands each notification on to the registered ones. */
        @Synchronized
        private fun progressListeners(agent: CopilotAgentProcessService): MutableList<ProgressListener> =
            listeners.getOrPut(agent) {
                CopyOnWriteArrayList<ProgressListener>().also { registered ->
                    agent.addNotificationListener(object : JsonRpcNotificationListener {
                        override fun handleMessage(name: String, message: JsonElement) =
                            name == PROGRESS && registered.any { it.onProgress(message) }
                    })
                }
            }
    }
}
