package com.github.cyvotia.edit.session

import com.intellij.openapi.Disposable

data class ActiveResponse(private val disposable: Disposable, private val onCancel: () -> Unit) {
    /**
     * Filtered responses are cancelled without running onCancel.
     */
    fun cancel(isFiltered: Boolean) {
        if (!isFiltered) {
            onCancel()
        }
    }
}
