// Stand-in for the IntelliJ Platform's ConcurrencyUtil: runs a task under another thread name.
package com.intellij.util

object ConcurrencyUtil {
    @JvmStatic
    fun underThreadNameRunnable(name: String, runnable: Runnable): Runnable = Runnable {
        val thread = Thread.currentThread()
        val old = thread.name
        thread.name = name
        try {
            runnable.run()
        } finally {
            thread.name = old
        }
    }
}
