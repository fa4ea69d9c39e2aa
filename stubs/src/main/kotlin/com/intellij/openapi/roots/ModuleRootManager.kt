// Stand-in for the IntelliJ Platform's ModuleRootManager: the dependencies of a module (none here).
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module

class ModuleRootManager private constructor(private val module: Module) {
    fun orderEntries(): OrderEnumerator = OrderEnumerator(emptyList())

    companion object {
        @JvmStatic
        fun getInstance(module: Module): ModuleRootManager = ModuleRootManager(module)
    }
}
