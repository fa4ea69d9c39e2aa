package com.github.cyvotia.lang.agent.rpc

import com.google.gson.JsonElement

/**
 * Receives the language server's notifications; returning false passes one on to the next listener.
 */
interface JsonRpcNotificationListener {
    fun handleMessage(name: String, message: JsonElement): Boolean
}
