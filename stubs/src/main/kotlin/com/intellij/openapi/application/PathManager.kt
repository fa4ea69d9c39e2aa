// Stand-in for the IntelliJ Platform's PathManager: the log folder (system property idea.log.path, else
// ~/.cyvotia/log), whose idea.log the launcher has java.util.logging write to.
package com.intellij.openapi.application

import java.nio.file.Files
import java.nio.file.Path
import java.util.logging.FileHandler
import java.util.logging.SimpleFormatter

object PathManager {
    @JvmStatic
    fun getLogPath(): String = System.getProperty("idea.log.path") ?: "${System.getProperty("user.home")}/.cyvotia/log"

    /** Appends every log record of java.util.logging from INFO up to idea.log in the log folder. */
    fun logToFile() {
        Files.createDirectories(Path.of(getLogPath()))
        java.util.logging.Logger.getLogger("").addHandler(FileHandler("${getLogPath()}/idea.log", true).apply { formatter = SimpleFormatter() })
    }
}
