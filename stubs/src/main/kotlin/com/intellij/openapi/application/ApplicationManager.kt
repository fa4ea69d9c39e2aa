// Stand-in for the IntelliJ Platform's ApplicationManager: hands out the one Application.
package com.intellij.openapi.application

object ApplicationManager {
    private val instance by lazy { Application() }

    @JvmStatic
    fun getApplication(): Application = instance
}
