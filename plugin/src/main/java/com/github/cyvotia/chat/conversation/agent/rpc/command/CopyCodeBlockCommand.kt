/*
 * Reports that the user copied a code block, as "conversation/copyCodeBlock". It gives the
 * answer's turn id, the block's index and its character count. doc is a var that defaults to null,
 * so it can be set after the command is built. The reply is a plain string.
 */
package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.github.cyvotia.chat.conversation.agent.rpc.Document
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName

/**
 * Tells the language server that the user copied a code block of an answer.
 */
data class CopyCodeBlockCommand(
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
        get() = "conversation/copyCodeBlock"

    override val responseType: Class<String>
        get() = String::class.java
}
