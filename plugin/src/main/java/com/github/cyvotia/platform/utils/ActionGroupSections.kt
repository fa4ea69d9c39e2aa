package com.github.cyvotia.platform.utils

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator

/**
 * Adds the actions after the group's own, behind a separator.
 */
fun DefaultActionGroup.appendSection(vararg actions: AnAction) {
    addSeparator()
    actions.forEach { add(it) }
}

/**
 * Adds the actions before the group's own, with a separator after them.
 */
fun DefaultActionGroup.prependSection(vararg actions: AnAction) {
    add(Separator(), Constraints.FIRST)
    actions.reversed().forEach { add(it, Constraints.FIRST) }
}
