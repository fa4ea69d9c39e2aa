package com.github.cyvotia.chat.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * A note on an answer; "ip_code_citations" notes carry the public code the answer matched.
 */
data class ChatAnnotation(
    @SerializedName("type")
    val type: String,
    @SerializedName("citations")
    val citations: ChatAnnotationCitations? = null,
)
