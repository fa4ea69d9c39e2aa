package com.github.cyvotia.completion.context.provider.command

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand

/**
 * Tells the language server to stop asking these providers for context.
 */
data class UnregisterContextProvidersCommand(val providers: List<UnregisterContextProviderRequest>) :
    JsonRpcCommand<UnregisterContextProvidersResponse> {
    override val commandName: String
        get() = "context/unregisterProviders"
    override val responseType: Class<UnregisterContextProvidersResponse>
        get() = UnregisterContextProvidersResponse::class.java
}
