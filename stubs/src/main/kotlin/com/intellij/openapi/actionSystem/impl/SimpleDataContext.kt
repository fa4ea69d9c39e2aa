// Stand-in for the IntelliJ Platform's SimpleDataContext: a DataContext over a map of data by name.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project

class SimpleDataContext(private val data: Map<String, Any?>) : DataContext {
    override fun getData(dataId: String): Any? = data[dataId]

    companion object {
        @JvmStatic
        fun getProjectContext(project: Project): DataContext = SimpleDataContext(mapOf(CommonDataKeys.PROJECT.name to project))
    }
}
