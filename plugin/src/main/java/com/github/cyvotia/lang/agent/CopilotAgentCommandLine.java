/*
 * Builds the process command line that starts the language server over stdio, choosing between a
 * platform-specific bundled executable and a Node.js script. createAgentCommandLine is the entry
 * point: from the restart count and the results of shouldUseBinary, findBinary and
 * getNodeExecutablePath it picks a launcher, then adds debug variables and clears Node environment
 * variables as restarts accumulate. The script launcher needs both node on PATH and
 * language-server.js in the agent directory, and each launcher throws IllegalStateException when
 * its prerequisites are missing.
 */
package com.github.cyvotia.lang.agent;

import com.github.cyvotia.telemetry.TelemetryService;
import com.github.cyvotia.util.DebugServer;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfoRt;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.system.CpuArch;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopilotAgentCommandLine {
    private static final Logger LOG = Logger.getInstance(CopilotAgentCommandLine.class);
    /**
     * From a restart count of 3 onward the script is preferred, provided node is found.
     */
    private static final int RESTARTS_UNTIL_FALLBACK = 3;
    static final int MAX_RESTART_ATTEMPTS = 10;

    /**
     * Builds the command line that starts the language server, preferring the
     * bundled binary and falling back to {@code language-server.js} after
     * repeated restarts.
     *
     * @param enableDebugMode - toggle used to enable debug environment variables and the debug server
     * @return configured command line
     */
    @NotNull
    static GeneralCommandLine createAgentCommandLine(boolean enableDebugMode, int restartCount) {
        // only use fallback language-server.js if node is available
        boolean useFallback = restartCount >= RESTARTS_UNTIL_FALLBACK && getNodeExecutablePath() != null;
        GeneralCommandLine cmdline;
        // Trace: count 0 with a binary present gives the binary; count 3 with node on PATH gives
        // the script even if a binary exists; count 3 without node keeps the binary. If no binary
        // is chosen and node is missing, createJavaScriptCommandLine throws.
        if (shouldUseBinary() && !useFallback) {
            cmdline = createBinaryCommandLine();
        } else {
            cmdline = createJavaScriptCommandLine();
        }

        // Makes the stdio stream decode as UTF-8 rather than the platform default charset.
        cmdline.setCharset(StandardCharsets.UTF_8);

        if (enableDebugMode) {
            cmdline.withEnvironment("GITHUB_COPILOT_DEBUG", "true");
            cmdline.withEnvironment("COPILOT_AGENT_VERBOSE", "true");

            DebugServer.enableDebugServer(cmdline);
        }

        // After 1 failure, we clear NODE_OPTIONS.
        if (restartCount >= 1) {
            // An empty value overrides whatever the IDE process would pass down. The thresholds
            // are cumulative, so from restart 2 both variables are cleared, for either launcher.
            cmdline.withEnvironment("NODE_OPTIONS", "");
        }

        // After 2 failures, we clear NODE_ICU_DATA.
        if (restartCount >= 2) {
            cmdline.withEnvironment("NODE_ICU_DATA", "");
        }
        return cmdline;
    }

    private static boolean shouldUseBinary() {
        String env = System.getenv("COPILOT_BINARY");
        // A non-empty COPILOT_BINARY decides outright, and the match is exact and case-sensitive:
        // "true" selects the binary, while "TRUE" or "1" selects the script. An unset or empty
        // value falls back to whether findBinary locates a file.
        if (env != null && !env.isEmpty()) {
            return "true".equals(env);
        }
        return findBinary() != null;
    }

    @NotNull
    public static GeneralCommandLine createJavaScriptCommandLine() {
        Path nodePath = getNodeExecutablePath();
        Path distPath = CopilotAgentUtil.getAgentDirectoryPath();
        if (nodePath == null || distPath == null) {
            throw new IllegalStateException("Unable to locate node or dist dir");
        }
        Path jsFilePath = distPath.resolve("language-server.js");
        if (!Files.exists(jsFilePath)) {
            throw new IllegalStateException("Unable to locate language-server.js file");
        }
        if (enableDebugCls()) {
            // --inspect must come before the script path so that node, not the script, consumes
            // it; the result is "node --inspect <dist>/language-server.js --stdio".
            return new GeneralCommandLine(nodePath.toString(), "--inspect", jsFilePath.toString(), "--stdio");
        }
        return new GeneralCommandLine(nodePath.toString(), jsFilePath.toString(), "--stdio");
    }

    /**
     * Whether the JavaScript language server should be started with the node inspector.
     *
     * @return true is run in cls debug mode
     */
    private static boolean enableDebugCls() {
        try {
            // Only the exact string "true" enables the inspector; the catch turns a
            // SecurityException from getProperty into false.
            return "true".equals(System.getProperty("github.copilot.cls.js.debug-mode"));
        } catch (Exception ignored) {
            return false;
        }
    }

    @NotNull
    public static GeneralCommandLine createBinaryCommandLine() {
        @Nullable Path executablePath = findBinary();
        if (executablePath == null) {
            throw new IllegalStateException("Unable to locate language server binary");
        }
        // The bundled file may arrive without the execute bit. A failed chmod is only logged and
        // the command line is still returned.
        if (SystemInfoRt.isUnix && !Files.isExecutable(executablePath)) {
            try {
                FileUtil.setExecutable(executablePath.toFile());
            } catch (IOException e) {
                LOG.warn("Failed to make binary executable", e);
            }
        }
        return new GeneralCommandLine(executablePath.toString(), "--stdio");
    }

    /**
     * Find the agent binary to use
     */
    @Nullable
    public static Path findBinary() {
        // Only Linux and macOS on any CPU, or x86-64 elsewhere, are supported, so Windows on arm64
        // returns null. The telemetry event is sent on every such call.
        if (!(SystemInfoRt.isLinux || SystemInfoRt.isMac || CpuArch.isIntel64())) {
            String arch = System.getProperty("os.arch");
            LOG.debug("Language server binary is unsupported, os.arch: " + arch);
            TelemetryService.getInstance().track("editor.intellij.agentUnsupported", Map.of("os.arch", arch));
            return null;
        }
        Path binDir = CopilotAgentUtil.getAgentBinaryDirectoryPath();
        if (binDir == null) {
            return null;
        }
        // Linux and macOS select an arm64 or x64 folder, and Windows only x64, since the guard
        // above lets Windows through only on x86-64. Example: macOS on arm64 gives
        // binDir/darwin-arm64/copilot-language-server. Another Unix that passes the guard matches
        // no branch and leaves executable null.
        Path executable = null;
        if (SystemInfoRt.isLinux) {
            executable = binDir.resolve(CpuArch.isArm64() ? "linux-arm64/copilot-language-server" : "linux-x64/copilot-language-server");
        } else if (SystemInfoRt.isWindows) {
            executable = binDir.resolve("win32-x64/copilot-language-server.exe");
        } else if (SystemInfoRt.isMac) {
            if (CpuArch.isArm64()) {
                executable = binDir.resolve("darwin-arm64/copilot-language-server");
            } else {
                executable = binDir.resolve("darwin-x64/copilot-language-server");
            }
        }
        // Only existence is checked here; execute permission is handled in
        // createBinaryCommandLine.
        return executable != null && Files.exists(executable) ? executable : null;
    }

    @Nullable
    public static Path getNodeExecutablePath() {
        File path = PathEnvironmentVariableUtil.findExecutableInPathOnAnyOS("node");
        if (path == null) {
            LOG.debug("node executable not found in $PATH");
            return null;
        }
        Path nioPath = path.toPath();
        // Unlike the bundled binary, a node without execute permission is rejected rather than
        // chmodded, which also disables the script fallback in createAgentCommandLine.
        if (SystemInfoRt.isUnix && !Files.isExecutable(nioPath)) {
            LOG.warn("node executable has no execute permissions: " + nioPath);
            return null;
        }
        LOG.debug("Found node executable at " + nioPath);
        return nioPath;
    }
}
