/*
 * Connects context providers to the language server through the application's agent process
 * service. Register and unregister commands go straight to the agent's executeCommand. Incoming
 * context/update requests are parsed into ContextUpdateRequest and handed to the caller's
 * listener. Construction also installs a context/provide handler that answers with the file
 * context for a URI.
 */
package com.github.cyvotia.completion.context.provider

import com.github.cyvotia.completion.context.provider.command.ContextUpdateRequest
import com.github.cyvotia.completion.context.provider.command.RegisterContextProvidersCommand
import com.github.cyvotia.completion.context.provider.command.RegisterContextProvidersResponse
import com.github.cyvotia.completion.context.provider.command.UnregisterContextProvidersCommand
import com.github.cyvotia.completion.context.provider.command.UnregisterContextProvidersResponse
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.rpc.JsonRPC
import com.google.gson.JsonNull
import com.intellij.openapi.application.ApplicationManager

import org.jetbrains.concurrency.CancellablePromise

class LspContextProviderService : ContextProviderService {
    /**
     * The getter looks the service up again on every access. If the service is missing, it throws
     * a RuntimeException, and that includes the first access during construction.
     */
    private val agentService: CopilotAgentProcessService
        get() {
            val serviceClass = CopilotAgentProcessService::class.java
            return ApplicationManager.getApplication().getService(serviceClass)
                ?: throw RuntimeException("Cannot find service " + serviceClass.name + " (classloader: " + serviceClass.classLoader)
        }

    override fun registerProviders(command: RegisterContextProvidersCommand): CancellablePromise<RegisterContextProvidersResponse> =
        agentService.executeCommand(command)

    override fun unregisterProviders(command: UnregisterContextProvidersCommand): CancellablePromise<UnregisterContextProvidersResponse> =
        agentService.executeCommand(command)

    /**
     * The language server's update requests are answered at once; the updates follow by command.
     */
    override fun onContextUpdateRequest(listener: (ContextUpdateRequest) -> Unit) =
        agentService.addRequestListener("context/update") { params ->
            listener(JsonRPC.parseResponse(params ?: JsonNull.INSTANCE, ContextUpdateRequest::class.java))
            null
        }

    /**
     * If params, textDocument or uri is absent, the handler answers null and ContextProvider is
     * never called.
     */
    init {
        // The language server asks for the context of a document by its URI.
        agentService.addRequestListener("context/provide") { params ->
            params?.asJsonObject?.getAsJsonObject("textDocument")?.get("uri")?.asString
                ?.let { ContextProvider.contextForFile(it) }
        }
    }
}
