/*
 * Tests how the agent command line is chosen and which environment it gets. Before each test, a
 * temp directory gets an empty language-server.js and an executable bin/linux-x64 binary, and the
 * cyvotia.agent.dir property points at it. After each test, the property goes back to
 * languageServerDirectory(). Tests are skipped unless on Linux x64 with no COPILOT_BINARY
 * variable, since the fake layout holds only a linux-x64 binary.
 */
package com.github.cyvotia.lang.agent

import com.intellij.openapi.util.SystemInfoRt
import com.intellij.util.system.CpuArch
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class CopilotAgentCommandLineTest {
    @TempDir
    lateinit var dir: Path
    private lateinit var binary: Path
    /**
     * The command expected when the JavaScript server is used: the node path, the script in the
     * temp directory and --stdio.
     */
    private val javaScript get() = "${CopilotAgentCommandLine.getNodeExecutablePath()} ${dir.resolve("language-server.js")} --stdio"

    @BeforeEach
    fun agentDirectory() {
        assumeTrue(SystemInfoRt.isLinux && CpuArch.isIntel64() && System.getenv("COPILOT_BINARY") == null)
        Files.writeString(dir.resolve("language-server.js"), "")
        binary = Files.createDirectories(dir.resolve("bin/linux-x64")).resolve("copilot-language-server")
        Files.writeString(binary, "")
        binary.toFile().setExecutable(true)
        System.setProperty("cyvotia.agent.dir", dir.toString())
    }

    @AfterEach
    fun serverDirectory() {
        System.setProperty("cyvotia.agent.dir", languageServerDirectory().toString())
    }

    @Test
    fun `binary until the third restart, then node with the JavaScript server`() {
        // With the second argument at 2 the binary is still used; at 3 the node command is used.
        assertEquals("$binary --stdio", CopilotAgentCommandLine.createAgentCommandLine(false, 2).getCommandLineString())
        assertEquals(javaScript, CopilotAgentCommandLine.createAgentCommandLine(false, 3).getCommandLineString())
    }

    @Test
    fun `Linux on arm64 takes the linux-arm64 binary`() {
        val arm = Files.createDirectories(dir.resolve("bin/linux-arm64")).resolve("copilot-language-server")
        Files.writeString(arm, "")
        val arch = System.getProperty("os.arch")
        // Only os.arch is switched, to aarch64, and it is restored in finally.
        System.setProperty("os.arch", "aarch64")
        try {
            assertEquals(arm, CopilotAgentCommandLine.findBinary())
        } finally {
            System.setProperty("os.arch", arch)
        }
    }

    @Test
    fun `JavaScript server when there is no binary`() {
        // With the binary gone, even the first start uses node.
        Files.delete(binary)
        assertEquals(javaScript, CopilotAgentCommandLine.createAgentCommandLine(false, 0).getCommandLineString())
    }

    @Test
    fun `NODE_OPTIONS cleared from the first restart, NODE_ICU_DATA from the second`() {
        // At 0 neither variable is set, at 1 NODE_OPTIONS is set to empty, and at 2 both are.
        val first = CopilotAgentCommandLine.createAgentCommandLine(false, 0).environment
        assertFalse(first.containsKey("NODE_OPTIONS") || first.containsKey("NODE_ICU_DATA"))
        val second = CopilotAgentCommandLine.createAgentCommandLine(false, 1).environment
        assertEquals("", second["NODE_OPTIONS"])
        assertFalse(second.containsKey("NODE_ICU_DATA"))
        val third = CopilotAgentCommandLine.createAgentCommandLine(false, 2).environment
        assertEquals("" to "", third["NODE_OPTIONS"] to third["NODE_ICU_DATA"])
    }
}
