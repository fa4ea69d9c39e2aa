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
     * After this many restarts, switch from the bundled binary to node plus JavaScript, but only
     * if node is found on PATH.
     */
    private static final int RESTARTS_UNTIL_FALLBACK = 3;

    static final int MAX_RESTART_ATTEMPTS = 10;

    @NotNull
    static GeneralCommandLine createAgentCommandLine(boolean enableDebugMode, int restartCount) {
        // Example: restartCount 3 with node present gives the JS command line. Without node, the
        // binary is kept however many restarts occur.
        boolean useFallback = restartCount >= RESTARTS_UNTIL_FALLBACK && getNodeExecutablePath() != null;
        // The JS path throws IllegalStateException when node, the dist directory or
        // language-server.js is missing.
        GeneralCommandLine cmdline = (shouldUseBinary() && !useFallback) ? createBinaryCommandLine()
                : createJavaScriptCommandLine();
        cmdline.setCharset(StandardCharsets.UTF_8);

        if (enableDebugMode) {
            // Tell agent to use debug configuration
            cmdline.withEnvironment("GITHUB_COPILOT_DEBUG", "true");
            cmdline.withEnvironment("COPILOT_AGENT_VERBOSE", "true");

            // Enable debug server so a debugger can attach
            DebugServer.enableDebugServer(cmdline);
        }

        // Try restart workarounds
        if (restartCount >= 1) {
            // Workarounds are cumulative: restart 1 clears NODE_OPTIONS, and restart 2 or later
            // also clears NODE_ICU_DATA.
            cmdline.withEnvironment("NODE_OPTIONS", "");
        }
        if (restartCount >= 2) {
            cmdline.withEnvironment("NODE_ICU_DATA", "");
        }
        return cmdline;
    }

    private static boolean shouldUseBinary() {
        // A non-empty COPILOT_BINARY other than "true" forces the JS server. When it is unset or
        // empty, the choice depends on whether the binary exists.
        String env = System.getenv("COPILOT_BINARY");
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

        // --inspect goes before the script path so node reads it as its own option, not a script
        // argument.
        if (enableDebugCls()) {
            return new GeneralCommandLine(
                    new String[] { nodePath.toString(), "--inspect", jsFilePath.toString(), "--stdio" });
        }

        return new GeneralCommandLine(
                new String[] { nodePath.toString(), jsFilePath.toString(), "--stdio" });
    }

    @NotNull
    public static GeneralCommandLine createBinaryCommandLine() {
        Path executablePath = findBinary();
        if (executablePath == null) {
            throw new IllegalStateException("Unable to locate language server binary");
        }

        // Make binary executable if it isn't already
        if (SystemInfoRt.isUnix && !Files.isExecutable(executablePath)) {
            try {
                FileUtil.setExecutable(executablePath.toFile());
            } catch (IOException e) {
                LOG.warn("Failed to make binary executable", e);
            }
        }

        return new GeneralCommandLine(new String[] { executablePath.toString(), "--stdio" });
    }

    @Nullable
    public static Path findBinary() {
        // Null only when the OS is neither Linux nor Mac and the CPU is not Intel 64-bit, e.g.
        // Windows on ARM.
        if (!SystemInfoRt.isLinux
                && !SystemInfoRt.isMac
                && !CpuArch.isIntel64()) {
            String arch = System.getProperty("os.arch");
            LOG.debug("Language server binary is unsupported, os.arch: " + arch);
            TelemetryService.getInstance().track(
                    "editor.intellij.agentUnsupported",
                    Map.of("os.arch", arch));
            return null;
        }
        Path binDir = CopilotAgentUtil.getAgentBinaryDirectoryPath();
        if (binDir == null) {
            return null;
        }

        Path executable = null;
        if (SystemInfoRt.isLinux) {
            if (CpuArch.isArm64()) {
                executable = binDir.resolve("linux-arm64/copilot-language-server");
            } else {
                executable = binDir.resolve("linux-x64/copilot-language-server");
            }
        } else if (SystemInfoRt.isWindows) {
            executable = binDir.resolve("win32-x64/copilot-language-server.exe");
        } else if (SystemInfoRt.isMac) {
            if (CpuArch.isArm64()) {
                executable = binDir.resolve("darwin-arm64/copilot-language-server");
            } else {
                executable = binDir.resolve("darwin-x64/copilot-language-server");
            }
        }

        // Null when the platform directory lacks the binary, so shouldUseBinary() falls back to
        // JS.
        return (executable != null && Files.exists(executable)) ? executable : null;
    }

    @Nullable
    public static Path getNodeExecutablePath() {
        File path = PathEnvironmentVariableUtil.findExecutableInPathOnAnyOS("node");
        if (path == null) {
            LOG.debug("node executable not found in $PATH");
            return null;
        }
        Path nioPath = path.toPath();
        // A node on PATH without execute permission is treated as absent.
        if (SystemInfoRt.isUnix && !Files.isExecutable(nioPath)) {
            LOG.warn("node executable has no execute permissions: " + nioPath);
            return null;
        }
        LOG.debug("Found node executable at " + nioPath);
        return nioPath;
    }

    private static boolean enableDebugCls() {
        try {
            // Only the exact value "true" enables inspect. The catch also covers a
            // SecurityException from getProperty.
            return Boolean.toString(true).equals(System.getProperty("github.copilot.cls.js.debug-mode"));
        } catch (Exception ignored) {
            return false;
        }
    }

}
