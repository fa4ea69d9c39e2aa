// Stand-in for the IntelliJ Platform's ActionGroup: an action that holds other actions (a menu).
package com.intellij.openapi.actionSystem

abstract class ActionGroup(name: String?, val isPopup: Boolean) : AnAction(name) {
    abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

    override fun actionPerformed(e: AnActionEvent) {}
}
