// Stand-in for the host IDE's ExecutionListener: told when a run's process starts and ends.
package com.intellij.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment

interface ExecutionListener {
    fun processStarting(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) {}
    fun processStarted(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) {}
    fun processTerminating(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) {}
    fun processTerminated(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler, exitCode: Int) {}
}
