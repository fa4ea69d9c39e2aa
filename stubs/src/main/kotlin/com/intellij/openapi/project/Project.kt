// Stand-in for the IntelliJ Platform's Project: an opened project folder with its services and message bus.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager

interface Project : ComponentManager, Disposable {
    val name: String
    val basePath: String?
    val isDisposed: Boolean
    val isDefault: Boolean
    val isInitialized: Boolean
}
