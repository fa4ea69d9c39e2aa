/*
 * Pairs a progress token with its value and answers begin, report or end by asking the value's
 * kind.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.message

import com.google.gson.annotations.SerializedName

data class ConversationProgress (
    @SerializedName("token") val token: String,
    @SerializedName("value") val value: ConversationProgressValue,
) {
    /**
     * Each phase check simply delegates to value, so a kind like " End " still reports isEnd.
     */
    fun isBegin(): Boolean {
        return this.value.isBegin()
    }

    fun isReport(): Boolean {
        return this.value.isReport()
    }

    fun isEnd(): Boolean {
        return this.value.isEnd()
    }
}
