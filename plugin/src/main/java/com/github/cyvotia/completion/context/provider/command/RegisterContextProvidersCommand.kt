package com.github.cyvotia.completion.context.provider.command

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand

/**
 * Tells the language server which providers it may ask for context.
 */
data class RegisterContextProvidersCommand(val providers: List<RegisterContextProviderRequest>) :
    JsonRpcCommand<RegisterContextProvidersResponse> {
    override val commandName: String
        get() = "context/registerProviders"
    override val responseType: Class<RegisterContextProvidersResponse>
        get() = RegisterContextProvidersResponse::class.java
}
