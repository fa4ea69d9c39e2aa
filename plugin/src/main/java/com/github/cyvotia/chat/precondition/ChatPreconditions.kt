package com.github.cyvotia.chat.precondition

/**
 * What the language server found about the conditions chat needs (a token, chat enabled, ...).
 */
data class ChatPreconditions(val results: List<Result>) {
    data class Result(val type: String, val status: ChatPreconditionStatus)

    /**
     * Failed when one condition failed, ok when all are met, else unknown.
     */
    fun status(): ChatPreconditionStatus = when {
        results.any { it.status.isFailed } -> ChatPreconditionStatus.FAILED
        results.isNotEmpty() && results.all { it.status.isOk } -> ChatPreconditionStatus.OK
        else -> ChatPreconditionStatus.UNKNOWN
    }

    companion object {
        val UNKNOWN = ChatPreconditions(emptyList())
    }
}
