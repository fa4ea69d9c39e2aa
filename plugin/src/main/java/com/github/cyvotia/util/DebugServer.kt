package com.github.cyvotia.util

import com.intellij.execution.configurations.GeneralCommandLine

object DebugServer {
    /**
     * Opens node's inspector in the server on a free port; node writes its address to stderr,
     * which goes to the log. A restart after a failure clears it with NODE_OPTIONS.
     */
    @JvmStatic
    fun enableDebugServer(cmdline: GeneralCommandLine) {
        cmdline.withEnvironment("NODE_OPTIONS", "--inspect=0")
    }
}
