// Stand-in for the IntelliJ Platform's SystemInfo: whether this is a Mac.
package com.intellij.openapi.util

object SystemInfo {
    @JvmField val isMac = SystemInfoRt.isMac
}
