/*
 * Holds an error reported within a conversation progress value; either flag may be null when its
 * field is absent.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.message

import com.google.gson.annotations.SerializedName

data class ConversationError (
    @SerializedName("message") val message: String,
    @SerializedName("responseIsIncomplete") val responseIsIncomplete: Boolean?,
    @SerializedName("responseIsFiltered") val responseIsFiltered: Boolean?,
)
