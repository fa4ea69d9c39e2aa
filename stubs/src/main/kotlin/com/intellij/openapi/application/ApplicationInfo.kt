// Stand-in for the IntelliJ Platform's ApplicationInfo: the host's build, here the stand-in's own.
package com.intellij.openapi.application

class ApplicationInfo private constructor() {
    val build = BuildNumber("SI")

    companion object {
        private val instance = ApplicationInfo()

        @JvmStatic
        fun getInstance(): ApplicationInfo = instance
    }
}
