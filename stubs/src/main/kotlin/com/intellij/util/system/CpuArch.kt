// Stand-in for the IntelliJ Platform's CpuArch: the processor architecture, read from os.arch.
package com.intellij.util.system

object CpuArch {
    private val arch get() = System.getProperty("os.arch").lowercase()

    @JvmStatic
    fun isIntel64(): Boolean = arch == "amd64" || arch == "x86_64"

    @JvmStatic
    fun isArm64(): Boolean = arch == "aarch64" || arch == "arm64"
}
