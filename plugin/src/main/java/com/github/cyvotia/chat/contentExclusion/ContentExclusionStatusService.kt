package com.github.cyvotia.chat.contentExclusion

import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.rpc.JsonRpcNotificationListener
import com.google.gson.JsonElement
import java.util.concurrent.ConcurrentHashMap

/**
 * Which files the user's policy keeps from being sent. The language server tells the status of a
 * file in a notification; a file it has said nothing about is not excluded.
 */
class ContentExclusionStatusService {
    fun isExcluded(uri: String): Boolean = excluded[uri] == true

    companion object {
        private const val STATUS_NOTIFICATION = "copilot/contentExclusionStatus"
        private val excluded = ConcurrentHashMap<String, Boolean>()

        /** Starts listening to the language server's status notifications. */
        fun init() {
            CopilotAgentProcessService.getInstance().addNotificationListener(object : JsonRpcNotificationListener {
                override fun handleMessage(name: String, message: JsonElement): Boolean {
                    if (name != STATUS_NOTIFICATION) return false
                    val status = message.asJsonObject
                    excluded[status["uri"].asString] = status["excluded"].asBoolean
                    return true
                }
            })
        }
    }
}
