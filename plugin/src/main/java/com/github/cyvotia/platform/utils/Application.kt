package com.github.cyvotia.platform.utils

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import javax.swing.SwingUtilities

/**
 * Runs the [block] later on the event dispatch thread.
 */
fun runOnEdt(block: () -> Unit) {
    ApplicationManager.getApplication().invokeLater { block() }
}

/**
 * Runs the [block] on the event dispatch thread and waits for its result; on that thread it runs at once.
 */
fun <T> runOnEdtAndWait(block: () -> T): T {
    if (SwingUtilities.isEventDispatchThread()) return block()
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
}

/**
 * Runs the [task] on a pooled background thread.
 */
fun runOnPooledThread(task: Runnable) {
    ApplicationManager.getApplication().executeOnPooledThread(task)
}

/**
 * Runs the [block] under a read action and returns its result.
 */
fun <T> runReadAction(block: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable { block() })
