/*
 * Serializable status of a stored edit message, with four variants. When an Error lacks fields in
 * stored data, code falls back to 0 and reason to null. A Cancelled message may be null.
 */
package com.github.cyvotia.edit.session.persistence

import kotlinx.serialization.Serializable

@Serializable
internal sealed interface PersistedEditMessageStatus {

    @Serializable
    data object Ok: PersistedEditMessageStatus

    @Serializable
    data class Error(
        val message: String,
        val code: Int? = 0,
        val reason: String? =  null,
    ): PersistedEditMessageStatus

    @Serializable
    data class Filtered(
        val message: String,
    ): PersistedEditMessageStatus

    @Serializable
    data class Cancelled(
        val message: String?,
    ): PersistedEditMessageStatus
}
