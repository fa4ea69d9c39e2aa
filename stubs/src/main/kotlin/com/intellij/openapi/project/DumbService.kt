// Stand-in for the IntelliJ Platform's DumbService: there is no indexing here, so a project is never dumb.
package com.intellij.openapi.project

class DumbService private constructor() {
    val isDumb: Boolean get() = false

    fun runWhenSmart(runnable: Runnable) = runnable.run()

    companion object {
        private val instance = DumbService()

        @JvmStatic
        fun getInstance(project: Project): DumbService = instance
    }
}
