/*
 * Sends the user's rating of an answer as "conversation/rating". The rating is keyed by the
 * answer's turn id and goes with the editor's document and the session's source. forMessage builds
 * it from a chat message, copying rating.value and session.source.rpcValue, so the number sent is
 * whatever the message's rating holds at call time.
 */
package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.github.cyvotia.chat.conversation.agent.rpc.Document
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.chat.session.ChatSession
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.google.gson.annotations.SerializedName

/**
 * The user's rating of an answer: 1 liked, -1 disliked, 0 unrated.
 */
data class ConversationRatingCommand(
    @SerializedName("turnId")
    val turnId: String,
    @SerializedName("rating")
    val rating: Int,
    @SerializedName("doc")
    val doc: Document?,
    @SerializedName("source")
    val source: String,
) : JsonRpcCommand<String> {
    override val commandName: String
        get() = "conversation/rating"

    override val responseType: Class<String>
        get() = String::class.java

    /**
     * requireNotNull throws IllegalArgumentException when turnId is null, so the failure comes
     * before any request is built or sent.
     */
    companion object {
        /**
         * Throws for a message without a turn id; only answers have one.
         */
        fun forMessage(session: ChatSession, message: ChatMessage, doc: Document?) = ConversationRatingCommand(
            turnId = requireNotNull(message.turnId) { "message has no turn" },
            rating = message.rating.value,
            doc = doc,
            source = session.source.rpcValue,
        )
    }
}
