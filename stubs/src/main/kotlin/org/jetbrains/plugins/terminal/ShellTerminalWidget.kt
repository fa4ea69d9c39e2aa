// Stand-in for the bundled Terminal plugin's ShellTerminalWidget: a local shell in a folder, its output shown in the
// widget (through pipes, not a pseudo terminal). Text written to it goes to the shell's input.
package org.jetbrains.plugins.terminal

import com.jediterm.terminal.TtyConnector
import java.io.File
import kotlin.concurrent.thread

class ShellTerminalWidget(private val workingDirectory: String?, val shellCommand: List<String>?) : JBTerminalWidget() {
    private var process: Process? = null

    /** Starts the shell (once). */
    fun start() {
        if (process != null) return
        val started = ProcessBuilder(shellCommand ?: listOf("/bin/sh"))
            .directory(File(workingDirectory ?: "."))
            .redirectErrorStream(true)
            .start()
        process = started
        ttyConnector = object : TtyConnector {
            override val isConnected get() = started.isAlive
            override fun write(string: String) {
                // Bracketed paste marks mean "typed, not run"; a plain shell reads them as input, so they go.
                print(string.substringAfter("\u001B[200~").substringBefore("\u001B[201~"))
                started.outputStream.write(string.replace("\u001B[200~", "").replace("\u001B[201~", "").toByteArray())
                started.outputStream.flush()
            }
        }
        thread(isDaemon = true, name = "Terminal output") {
            val buffer = ByteArray(4096)
            val input = started.inputStream
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                print(String(buffer, 0, n))
            }
        }
    }

    /** Whether the shell runs a command now, i.e. has a child process. */
    fun hasRunningCommands(): Boolean = process?.toHandle()?.children()?.anyMatch { it.isAlive } == true

    override fun dispose() {
        process?.destroy()
    }
}
