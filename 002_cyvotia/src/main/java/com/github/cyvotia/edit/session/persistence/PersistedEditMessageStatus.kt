package com.github.cyvotia.edit.session.persistence

internal sealed interface PersistedEditMessageStatus {

    data object Ok: PersistedEditMessageStatus

    /**
     * A missing code defaults to 0 rather than null.
     */
    data class Error(
        val message: String,
        val code: Int? = 0,
        val reason: String? =  null,
    ): PersistedEditMessageStatus

    data class Filtered(
        val message: String,
    ): PersistedEditMessageStatus

    /**
     * Only Cancelled allows a null message.
     */
    data class Cancelled(
        val message: String?,
    ): PersistedEditMessageStatus
}
