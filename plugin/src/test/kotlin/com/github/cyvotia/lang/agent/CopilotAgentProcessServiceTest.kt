/*
 * Tests the shared agent process service against a live language server. It covers the log
 * actions, an unknown JSON-RPC method, the feature-flags notification, a restart after the process
 * is killed, and giving up on a server that exits at once. Each command's future is awaited with a
 * timeout. The restart test uses serverProcess to find the server as a live child of the test JVM
 * whose command line names language-server.js.
 */
package com.github.cyvotia.lang.agent

import com.github.cyvotia.actions.LogCertificatesAction
import com.github.cyvotia.actions.LogDiagnosticsAction
import com.github.cyvotia.debug.DiagnosticsCommand
import com.github.cyvotia.edit.awaitTrue
import com.github.cyvotia.featureflags.CopilotFeatureFlags
import com.github.cyvotia.github.feature.FeatureFlagManager
import com.github.cyvotia.github.feature.FeatureFlagService
import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.status.CheckStatusCommand
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit.SECONDS

class CopilotAgentProcessServiceTest {
    private val service get() = CopilotAgentProcessService.getInstance()

    @Test
    fun `the log actions write the server's diagnostics and its CA certificates to the log`() {
        val lines = mutableListOf<String>()
        // Every Logger call goes to a GitHubLogger except info, which is recorded.
        val log = object : Logger by GitHubLogger(javaClass) {
            override fun info(message: String) { lines += message }
        }
        val event = AnActionEvent.createFromDataContext("test", null, SimpleDataContext(emptyMap()))
        LogDiagnosticsAction(log).actionPerformed(event)
        LogCertificatesAction(log).actionPerformed(event)
        assertTrue(lines[0].isNotBlank())
        // The second line must be the certificates header with a count of at least 1, written
        // without leading zeros.
        assertTrue(lines[1].matches(Regex("Using [1-9][0-9]* CA Certificates:")), lines[1])
    }

    @Test
    fun `an unknown method gets an error`() {
        val command = object : JsonRpcCommand<String> {
            override val commandName get() = "no/such/method"
            override val responseType get() = String::class.java
        }
        // The failure surfaces as an ExecutionException from get, whose cause names the method.
        val error = assertThrows<ExecutionException> { service.executeCommand(command).get(30, SECONDS) }
        assertTrue(error.cause!!.message!!.contains("no/such/method"))
    }

    @Test
    fun `the feature flags notification reaches its subscribers`() {
        val received = CompletableFuture<CopilotFeatureFlags>()
        // Subscribing before the status check makes sure the notification is not missed.
        FeatureFlagService.onFeatureFlags { received.complete(it) }
        service.executeCommand(CheckStatusCommand()).get(30, SECONDS)
        val flags = received.get(30, SECONDS)
        assertTrue(flags.isChatEnabled && flags.isEditEnabled && !flags.isRestrictedTelemetryEnabled)
        assertEquals(flags, FeatureFlagManager.featureFlags)
    }

    @Test
    fun `the server is started again after it exits`() {
        service.executeCommand(DiagnosticsCommand()).get(30, SECONDS)
        val first = serverProcess()!!
        first.destroy()
        // Waits until a live server process has a pid other than the killed one.
        awaitTrue { serverProcess()?.pid().let { it != null && it != first.pid() } }
        service.executeCommand(DiagnosticsCommand()).get(30, SECONDS)
    }

    @Test
    fun `a server that keeps failing is given up after the last restart`(@TempDir dir: Path) {
        // A script that exits with status 1 makes every start fail; the property is reset to
        // languageServerDirectory() in finally.
        Files.writeString(dir.resolve("language-server.js"), "process.exit(1)")
        System.setProperty("cyvotia.agent.dir", dir.toString())
        val failing = CopilotAgentProcessService()
        try {
            // The first command fails; the second gets the give-up error naming 10 restarts.
            assertThrows<ExecutionException> { failing.executeCommand(DiagnosticsCommand()).get(60, SECONDS) }
            val error = assertThrows<ExecutionException> { failing.executeCommand(DiagnosticsCommand()).get(60, SECONDS) }
            assertEquals("Language server stopped after 10 restarts", error.cause!!.message)
        } finally {
            // The test's own service instance is disposed so it does not outlive the test.
            failing.dispose()
            System.setProperty("cyvotia.agent.dir", languageServerDirectory().toString())
        }
    }

    /**
     * A process whose command line cannot be read counts as not matching.
     */
    private fun serverProcess(): ProcessHandle? =
        ProcessHandle.current().children().filter { it.isAlive && it.info().commandLine().orElse("").contains("language-server.js") }.findFirst().orElse(null)
}
