// Stand-in for the IntelliJ Platform's DataManager: the data context of the UI, i.e. the first open project with
// its selected editor and file; for a component, first what the DataProviders around it give.
package com.intellij.ide

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.ProjectManager
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.awt.Component

class DataManager private constructor() {
    fun getDataContext(component: Component?): DataContext {
        val providers = generateSequence(component) { it.parent }.filterIsInstance<DataProvider>().toList()
        val context = getDataContext()
        return DataContext { id -> providers.firstNotNullOfOrNull { it.getData(id) } ?: context.getData(id) }
    }

    fun getDataContext(): DataContext {
        val project = ProjectManager.getInstance().openProjects.firstOrNull() ?: return SimpleDataContext(emptyMap())
        val editors = FileEditorManager.getInstance(project)
        val file = editors.selectedEditor?.file
        return SimpleDataContext(
            mapOf(
                CommonDataKeys.PROJECT.name to project,
                CommonDataKeys.EDITOR.name to editors.selectedTextEditor,
                CommonDataKeys.VIRTUAL_FILE.name to file,
                CommonDataKeys.VIRTUAL_FILE_ARRAY.name to listOfNotNull(file).toTypedArray(),
            )
        )
    }

    /**
     * This stub resolves the promise at once with the context above, while the platform resolves
     * it only after focus has settled.
     */
    val dataContextFromFocusAsync: Promise<DataContext> get() = AsyncPromise<DataContext>().apply { setResult(getDataContext()) }

    companion object {
        private val instance = DataManager()

        @JvmStatic
        fun getInstance(): DataManager = instance
    }
}
