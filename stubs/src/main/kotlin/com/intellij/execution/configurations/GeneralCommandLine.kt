// Stand-in for the IntelliJ Platform's GeneralCommandLine: a command with environment and charset
// that createProcess() really starts (ProcessBuilder).
package com.intellij.execution.configurations

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class GeneralCommandLine(vararg command: String) {
    private val command = command.toList()
    val environment: MutableMap<String, String> = LinkedHashMap()
    var charset: Charset = StandardCharsets.UTF_8

    fun withEnvironment(key: String, value: String): GeneralCommandLine = apply { environment[key] = value }

    fun getCommandLineString(): String = command.joinToString(" ") { if (' ' in it) "\"$it\"" else it }

    fun createProcess(): Process = ProcessBuilder(command).also { it.environment() += environment }.start()

    override fun toString(): String = getCommandLineString()
}
