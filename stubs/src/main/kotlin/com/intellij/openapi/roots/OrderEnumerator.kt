// Stand-in for the IntelliJ Platform's OrderEnumerator: the dependencies of a module. Modules here have no
// libraries, so forEachLibrary finds none.
package com.intellij.openapi.roots

import com.intellij.openapi.roots.libraries.Library
import com.intellij.util.Processor

class OrderEnumerator internal constructor(private val libraries: List<Library>) {
    fun withoutSdk(): OrderEnumerator = this
    fun withoutModuleSourceEntries(): OrderEnumerator = this
    fun recursively(): OrderEnumerator = this

    fun forEachLibrary(processor: Processor<Library>) {
        for (library in libraries) if (!processor.process(library)) return
    }
}
