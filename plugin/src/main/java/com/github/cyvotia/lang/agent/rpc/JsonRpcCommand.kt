package com.github.cyvotia.lang.agent.rpc

/**
 * A request to the language server: the command object itself is sent as the request's params, so
 * implementations give these two as getters without a backing field.
 */
interface JsonRpcCommand<T> {
    val commandName: String
    val responseType: Class<T>
}
