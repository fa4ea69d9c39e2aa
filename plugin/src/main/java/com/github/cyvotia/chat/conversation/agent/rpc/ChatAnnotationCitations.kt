package com.github.cyvotia.chat.conversation.agent.rpc

import com.google.gson.annotations.SerializedName

/**
 * With every field defaulted, fields absent from the JSON read as empty strings.
 */
data class ChatAnnotationCitations(
    @SerializedName("ip_type")
    val ip_type: String = "", // Type of matching code
    @SerializedName("url")
    val url: String = "", // URL of matching code
    @SerializedName("license")
    val license: String = "", // License of matching code
    @SerializedName("snippet")
    val snippet: String = ""
)
