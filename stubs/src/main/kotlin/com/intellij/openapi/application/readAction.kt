// Stand-in for the IntelliJ Platform's readAction: there is no read lock here, the action runs directly.
package com.intellij.openapi.application

suspend fun <T> readAction(action: () -> T): T = action()
