package com.github.cyvotia.edit.session

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

data class ActiveResponse(private val disposable: Disposable, private val onCancel: () -> Unit) {
    /**
     * The response's progress listener is released; filtered responses are cancelled without
     * running onCancel.
     */
    fun cancel(isFiltered: Boolean) {
        Disposer.dispose(disposable)
        if (!isFiltered) {
            onCancel()
        }
    }
}
