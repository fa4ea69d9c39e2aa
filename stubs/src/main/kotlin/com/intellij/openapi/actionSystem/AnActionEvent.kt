// Stand-in for the IntelliJ Platform's AnActionEvent: an invocation of an action, with its data (project, editor,
// file) and the presentation to update.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation, val place: String) {
    val project: Project? get() = getData(CommonDataKeys.PROJECT)

    fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key)

    companion object {
        @JvmStatic
        fun createFromDataContext(place: String, presentation: Presentation?, dataContext: DataContext) =
            AnActionEvent(dataContext, presentation ?: Presentation(), place)
    }
}
