// Stand-in for the IntelliJ Platform's WriteCommandAction: there is no write lock or undo here; runs the change.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

object WriteCommandAction {
    @JvmStatic
    fun runWriteCommandAction(project: Project?, runnable: Runnable) = runnable.run()
}
