// Stand-in for the IntelliJ Platform's Processor: handles one item; false stops the iteration.
package com.intellij.util

fun interface Processor<T> {
    fun process(t: T): Boolean
}
