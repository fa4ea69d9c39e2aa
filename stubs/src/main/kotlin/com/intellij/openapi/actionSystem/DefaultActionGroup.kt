// Stand-in for the IntelliJ Platform's DefaultActionGroup: a group with a list of actions and separators, each
// action in it once.
package com.intellij.openapi.actionSystem

import java.util.concurrent.CopyOnWriteArrayList

open class DefaultActionGroup(name: String?, popup: Boolean) : ActionGroup(name, popup) {
    constructor() : this(null, false)

    private val actions = CopyOnWriteArrayList<AnAction>()

    val childActionsOrStubs: Array<AnAction> get() = actions.toTypedArray()

    override fun getChildren(e: AnActionEvent?): Array<AnAction> = childActionsOrStubs

    /** An action is added once: the group refuses it again (separators aside). With [Constraints.FIRST] it goes before the others. */
    @JvmOverloads
    fun add(action: AnAction, constraints: Constraints? = null) {
        if (action !is Separator && action in actions) return
        if (constraints == Constraints.FIRST) actions.add(0, action) else actions += action
    }

    fun addSeparator() = add(Separator())
}
