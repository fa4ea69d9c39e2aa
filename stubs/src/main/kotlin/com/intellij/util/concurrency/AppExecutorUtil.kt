// Stand-in for the IntelliJ Platform's AppExecutorUtil: the application's scheduled executor (daemon threads).
package com.intellij.util.concurrency

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object AppExecutorUtil {
    private val scheduled by lazy {
        Executors.newScheduledThreadPool(1) { Thread(it, "AppScheduledExecutor").apply { isDaemon = true } }
    }

    @JvmStatic
    fun getAppScheduledExecutorService(): ScheduledExecutorService = scheduled
}
