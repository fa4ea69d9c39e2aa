package com.github.cyvotia.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * A named group of actions shown as a popup menu.
 */
class PopupActionGroup(name: String, vararg actions: AnAction) : ActionGroup(name, true) {
    private val children = arrayOf(*actions)

    override fun getChildren(e: AnActionEvent?): Array<AnAction> = children
}
