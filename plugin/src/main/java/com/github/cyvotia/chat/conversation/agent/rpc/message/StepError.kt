/*
 * Holds the message that explains why a step failed.
 */
package com.github.cyvotia.chat.conversation.agent.rpc.message

import com.google.gson.annotations.SerializedName

data class StepError(
    @SerializedName("message")
    val message: String,
)
