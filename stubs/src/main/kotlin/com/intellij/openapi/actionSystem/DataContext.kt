// Stand-in for the IntelliJ Platform's DataContext: data by name (project, editor, file, ...).
package com.intellij.openapi.actionSystem

fun interface DataContext {
    fun getData(dataId: String): Any?

    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: DataKey<T>): T? = getData(key.name) as T?
}
