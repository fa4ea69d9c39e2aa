// Stand-in for the IntelliJ Platform's EmptyProgressIndicator: a ProgressIndicator that only records cancellation.
package com.intellij.openapi.progress

open class EmptyProgressIndicator : ProgressIndicator {
    @Volatile
    override var isCanceled = false
        protected set

    override fun cancel() {
        isCanceled = true
    }
}
