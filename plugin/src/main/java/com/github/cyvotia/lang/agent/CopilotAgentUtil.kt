package com.github.cyvotia.lang.agent

import java.nio.file.Files
import java.nio.file.Path

/**
 * Where the language server lies: the system property `cyvotia.agent.dir` names the folder holding
 * language-server.js, else it is the folder `language-server` next to the plugin's own classes.
 * The per-platform binaries lie in its `bin` folder.
 */
object CopilotAgentUtil {
    @JvmStatic
    fun getAgentDirectoryPath(): Path? {
        val dir = System.getProperty("cyvotia.agent.dir")?.let { Path.of(it) }
            ?: Path.of(CopilotAgentUtil::class.java.protectionDomain.codeSource.location.toURI()).resolveSibling("language-server")
        return dir.takeIf { Files.isDirectory(it) }
    }

    @JvmStatic
    fun getAgentBinaryDirectoryPath(): Path? = getAgentDirectoryPath()?.resolve("bin")?.takeIf { Files.isDirectory(it) }
}
