// Stand-in for the IntelliJ Platform's DataProvider: a component that gives data (by name) to the data context of
// the components inside it (see DataManager.getDataContext(Component)).
package com.intellij.openapi.actionSystem

fun interface DataProvider {
    fun getData(dataId: String): Any?
}
