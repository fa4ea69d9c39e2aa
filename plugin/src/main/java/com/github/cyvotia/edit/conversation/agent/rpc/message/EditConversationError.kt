/*
 * Describes an error reported for an edit conversation; Gson fills the fields from JSON, and the
 * code is kept as a lazily parsed number.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.message

import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LazilyParsedNumber

data class EditConversationError(
    @SerializedName("message")
    val message: String,
    @SerializedName("responseIsIncomplete")
    val responseIsIncomplete: Boolean?,
    @SerializedName("responseIsFiltered")
    val responseIsFiltered: Boolean?,
    @SerializedName("code")
    val code: LazilyParsedNumber? = LazilyParsedNumber("0"),
    @SerializedName("reason")
    val reason: String? = null,
) {

    fun isCancelled(): Boolean {
        // Only the message text decides cancellation, compared after trimming and ignoring case.
        return "Cancelled".equals(message.trim(), ignoreCase = true)
    }
}
