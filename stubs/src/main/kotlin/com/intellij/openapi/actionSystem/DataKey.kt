// Stand-in for the IntelliJ Platform's DataKey: a typed name of a piece of data in a DataContext.
package com.intellij.openapi.actionSystem

class DataKey<T> private constructor(val name: String) {
    fun getData(dataContext: DataContext): T? = dataContext.getData(this)

    override fun toString(): String = name

    companion object {
        @JvmStatic
        fun <T> create(name: String): DataKey<T> = DataKey(name)
    }
}
