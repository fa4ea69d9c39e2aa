// Stand-in for the IntelliJ Platform's top-level runReadAction: there is no read lock here, the action runs directly.
package com.intellij.openapi.application

fun <T> runReadAction(runnable: () -> T): T = runnable()
