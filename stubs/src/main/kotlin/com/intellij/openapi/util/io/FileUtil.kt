// Stand-in for the IntelliJ Platform's FileUtil: marks a file executable.
package com.intellij.openapi.util.io

import java.io.File
import java.io.IOException

object FileUtil {
    @JvmStatic
    @Throws(IOException::class)
    fun setExecutable(file: File) {
        if (!file.setExecutable(true, false)) throw IOException("Cannot make executable: $file")
    }
}
