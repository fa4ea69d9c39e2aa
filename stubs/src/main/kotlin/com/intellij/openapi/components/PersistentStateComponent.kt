// Stand-in for the IntelliJ Platform's PersistentStateComponent: a component with a state to save and load.
package com.intellij.openapi.components

interface PersistentStateComponent<T> {
    fun getState(): T?
    fun loadState(state: T)
}
