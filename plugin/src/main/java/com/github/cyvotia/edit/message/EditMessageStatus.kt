package com.github.cyvotia.edit.message

/**
 * Represents the status of the [EditMessage].
 *
 * `Ok`        means no error.
 * `Error`     means the request caused some error.
 * `Filtered`  means the request was filtered.
 * `Cancelled` means the request was cancelled.
 */
sealed interface EditMessageStatus {
    /**
     * Only Ok counts as ok. Error, Filtered and Cancelled all report false, even a Cancelled with
     * a null message or an Error whose code is left at its default of 0.
     */
    val isOk: Boolean
        get() = this == Ok

    /**
     * Use this object as `Ok` value for the status.
     */
    data object Ok : EditMessageStatus

    /**
     * When the generation of the [EditMessage] fails we can include an error with some details about the error.
     */
    data class Error(val message: String, val code: Int? = 0, val reason: String? = null) : EditMessageStatus

    /**
     * If the request is filtered we include the relevant information into this structure.
     */
    data class Filtered(val message: String) : EditMessageStatus

    /**
     * If the request is cancelled we may include the reason for the cancellation, if provided.
     */
    data class Cancelled(val message: String?) : EditMessageStatus
}
