package com.github.cyvotia.platform.utils

import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

/**
 * Disposes [this]; a failure is logged instead of thrown.
 */
fun Disposable.safelyDispose() {
    try {
        Disposer.dispose(this)
    } catch (e: Exception) {
        GitHubLogger(Disposable::class.java).warn("Failed to dispose $this", e)
    }
}
