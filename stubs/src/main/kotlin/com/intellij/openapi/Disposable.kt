// Stand-in for the IntelliJ Platform's Disposable: something with a dispose(), released through Disposer.
package com.intellij.openapi

fun interface Disposable {
    fun dispose()

    interface Default : Disposable {
        override fun dispose() {}
    }
}
