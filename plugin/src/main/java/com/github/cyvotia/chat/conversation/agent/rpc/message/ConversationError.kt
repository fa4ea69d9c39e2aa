package com.github.cyvotia.chat.conversation.agent.rpc.message

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException

data class ConversationError(
    @SerializedName("message")
    val message: String,
    @SerializedName("responseIsIncomplete")
    val responseIsIncomplete: Boolean? = null,
    @SerializedName("responseIsFiltered")
    val responseIsFiltered: Boolean? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("reason")
    val reason: String? = null,
) {
    /** A reply the user stopped; as on the edit side, only the message tells. */
    val isCancelled: Boolean
        get() = CANCELLED.message.equals(message.trim(), ignoreCase = true)

    companion object {
        val CANCELLED = ConversationError("Cancelled", responseIsIncomplete = true)

        /** The error of a request that failed: a JSON-RPC error keeps its code, and the reason its data names. */
        fun of(error: Throwable): ConversationError {
            val response = (error as? ResponseErrorException)?.responseError
            val reason = (response?.data as? JsonObject)?.get("reason")?.takeIf { it.isJsonPrimitive }?.asString
            return ConversationError(response?.message ?: error.message.orEmpty(), responseIsIncomplete = true, code = response?.code, reason = reason)
        }
    }
}
