package com.github.cyvotia.chat.precondition

/**
 * The status of a chat precondition.
 */
enum class ChatPreconditionStatus(
    val string: String,
) {
    UNKNOWN("unknown"),
    OK("ok"),
    FAILED("failed"),

    ;

    val isUnknown: Boolean
        get() = this == UNKNOWN
    val isOk: Boolean
        get() = this == OK
    /**
     * True for both UNKNOWN and FAILED.
     */
    val isNotOk: Boolean
        get() = !isOk
    val isFailed: Boolean
        get() = this == FAILED

    companion object {
        /**
         * Parses a string as a [ChatPreconditionStatus], or returns `null` if
         * the string is not a valid status.
         */
        fun fromStringOrNull(string: String): ChatPreconditionStatus? =
            ChatPreconditionStatus.values().firstOrNull { it.string == string.trim().lowercase() }

        /**
         * Parses a string as a [ChatPreconditionStatus], or returns
         * [UNKNOWN][ChatPreconditionStatus.UNKNOWN] if the string is
         * not a valid status.
         */
        fun fromString(string: String): ChatPreconditionStatus = fromStringOrNull(string) ?: UNKNOWN
    }
}
