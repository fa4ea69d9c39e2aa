// Stand-in for the IntelliJ Platform's ProgressIndicator: the progress of a task, which can be cancelled.
package com.intellij.openapi.progress

interface ProgressIndicator {
    val isCanceled: Boolean
    fun cancel()
}
