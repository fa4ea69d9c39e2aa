package com.github.cyvotia.edit.message

enum class EditMessageStatus {
    OK,
    ERROR,
    FILTERED,
    CANCELLED;

    /**
     * Only OK passes; FILTERED and CANCELLED count as failures just like ERROR.
     */
    fun isOk() = this == OK
}
