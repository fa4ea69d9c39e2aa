package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.github.cyvotia.chat.conversation.agent.rpc.Document
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName

/**
 * Tells the language server that the user inserted a code block of an answer into a file.
 */
data class InsertCodeBlockCommand(
    @SerializedName("turnId")
    val turnId: String,
    @SerializedName("codeBlockIndex")
    val codeBlockIndex: Int,
    @SerializedName("totalCharacters")
    val totalCharacters: Int,
    @SerializedName("doc")
    var doc: Document? = null,
) : JsonRpcCommand<String> {
    override val commandName: String
        get() = "conversation/insertCodeBlock"

    override val responseType: Class<String>
        get() = String::class.java
}
