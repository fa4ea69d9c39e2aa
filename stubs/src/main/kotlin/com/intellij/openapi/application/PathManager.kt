// Stand-in for the IntelliJ Platform's PathManager: the log folder (system property idea.log.path, else
// ~/.cyvotia/log), whose idea.log the launcher has java.util.logging write to, and the options folder where settings
// are stored (options in the folder of the system property idea.config.path, else ~/.cyvotia/config).
package com.intellij.openapi.application

import java.nio.file.Files
import java.nio.file.Path
import java.util.logging.FileHandler
import java.util.logging.SimpleFormatter

object PathManager {
    @JvmStatic
    fun getLogPath(): String = System.getProperty("idea.log.path") ?: "${System.getProperty("user.home")}/.cyvotia/log"

    @JvmStatic
    fun getOptionsPath(): String = "${System.getProperty("idea.config.path") ?: "${System.getProperty("user.home")}/.cyvotia/config"}/options"

    /** Appends every log record of java.util.logging from INFO up to idea.log in the log folder. */
    fun logToFile() {
        Files.createDirectories(Path.of(getLogPath()))
        java.util.logging.Logger.getLogger("").addHandler(FileHandler("${getLogPath()}/idea.log", true).apply { formatter = SimpleFormatter() })
    }
}
