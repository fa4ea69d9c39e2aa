// Stand-in for the IntelliJ Platform's Task: work for a project; a Backgroundable one runs on a pooled thread when queued.
package com.intellij.openapi.progress

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

abstract class Task(val project: Project?, val title: String) {
    abstract fun run(indicator: ProgressIndicator)

    abstract class Backgroundable(project: Project?, title: String) : Task(project, title) {
        fun queue() {
            ApplicationManager.getApplication().executeOnPooledThread { run(EmptyProgressIndicator()) }
        }
    }
}
