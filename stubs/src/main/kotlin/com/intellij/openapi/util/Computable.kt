// Stand-in for the IntelliJ Platform's Computable: a computation with a result.
package com.intellij.openapi.util

fun interface Computable<T> {
    fun compute(): T
}
