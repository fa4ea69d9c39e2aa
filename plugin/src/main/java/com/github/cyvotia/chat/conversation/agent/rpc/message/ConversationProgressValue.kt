/*
 * Describes one progress payload of a reply as Gson reads it from JSON. Gson fills each field by
 * its serialized name. Every field but kind is optional and stays null when the JSON leaves it
 * out, so readers must check each one before use. The kind string decides which of
 * ConversationProgress's isBegin, isReport and isEnd holds. FollowUp is the only type defined
 * here.
 */
package com.github.cyvotia.chat.conversation.agent.rpc.message

import com.github.cyvotia.chat.conversation.agent.rpc.ChatAnnotation
import com.github.cyvotia.chat.conversation.agent.rpc.ChatNotification
import com.github.cyvotia.chat.conversation.agent.rpc.ConfirmationRequest
import com.github.cyvotia.chat.conversation.agent.rpc.Unauthorized
import com.google.gson.annotations.SerializedName

/**
 * One progress payload of a reply: kind is "begin", "report" or "end"; a report carries the next
 * part of the answer.
 */
data class ConversationProgressValue(
    @SerializedName("kind")
    val kind: String,
    @SerializedName("conversationId")
    val conversationId: String? = null,
    @SerializedName("turnId")
    val turnId: String? = null,
    @SerializedName("reply")
    val reply: String? = null,
    @SerializedName("annotations")
    val annotations: List<ChatAnnotation>? = null,
    @SerializedName("steps")
    val steps: List<Step>? = null,
    @SerializedName("notifications")
    val notifications: List<ChatNotification>? = null,
    @SerializedName("confirmationRequest")
    val confirmationRequest: ConfirmationRequest? = null,
    @SerializedName("followUp")
    val followUp: FollowUp? = null,
    @SerializedName("suggestedTitle")
    val suggestedTitle: String? = null,
    @SerializedName("error")
    val error: ConversationError? = null,
    @SerializedName("unauthorized")
    val unauthorized: Unauthorized? = null,
) {
    /**
     * A follow-up the server offers with the reply, with its id, its type and the message text.
     */
    data class FollowUp(
        @SerializedName("id")
        val id: String,
        @SerializedName("type")
        val type: String,
        @SerializedName("message")
        val message: String,
    )
}
