// Stand-in for the IntelliJ Platform's ActionPromoter: reorders or drops the actions competing for one shortcut.
package com.intellij.openapi.actionSystem

interface ActionPromoter {
    fun promote(actions: List<AnAction>, context: DataContext): List<AnAction> = emptyList()
    fun suppress(actions: List<AnAction>, context: DataContext): List<AnAction> = emptyList()
}
