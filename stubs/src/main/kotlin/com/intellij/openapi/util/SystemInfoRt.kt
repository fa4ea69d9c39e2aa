// Stand-in for the IntelliJ Platform's SystemInfoRt: the operating system, read from os.name.
package com.intellij.openapi.util

object SystemInfoRt {
    private val os = System.getProperty("os.name").lowercase()
    @JvmField val isWindows = os.startsWith("windows")
    @JvmField val isMac = os.startsWith("mac")
    @JvmField val isLinux = os.startsWith("linux")
    @JvmField val isUnix = !isWindows
}
