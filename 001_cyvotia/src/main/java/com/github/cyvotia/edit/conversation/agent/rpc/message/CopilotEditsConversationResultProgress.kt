package com.github.cyvotia.edit.conversation.agent.rpc.message

import com.google.gson.annotations.SerializedName

/**
 * One notification can carry several result items under the request's token.
 */
data class CopilotEditsConversationResultProgress(
    /**
     * The token that was sent to the server along with the request.
     */
    @SerializedName("token")
    val token: String,

    /**
     * The result items.
     */
    @SerializedName("value")
    val value: List<CopilotEditsConversationResultItem>,
)
