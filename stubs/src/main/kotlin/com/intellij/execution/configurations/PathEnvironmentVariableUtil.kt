// Stand-in for the IntelliJ Platform's PathEnvironmentVariableUtil: finds an executable on the PATH.
package com.intellij.execution.configurations

import com.intellij.openapi.util.SystemInfoRt
import java.io.File

object PathEnvironmentVariableUtil {
    @JvmStatic
    fun findExecutableInPathOnAnyOS(name: String): File? {
        val names = if (SystemInfoRt.isWindows) listOf("$name.exe", "$name.cmd", name) else listOf(name)
        return System.getenv("PATH").orEmpty().split(File.pathSeparator).filter { it.isNotEmpty() }
            .flatMap { dir -> names.map { File(dir, it) } }.firstOrNull { it.isFile && it.canExecute() }
    }
}
