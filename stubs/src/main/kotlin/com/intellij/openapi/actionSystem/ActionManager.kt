// Stand-in for the IntelliJ Platform's ActionManager: the actions by id (from plugin.xml, see the launcher; the
// host's groups are there from the start), and the invocation of one: update() with a fresh presentation,
// then actionPerformed() if it stays enabled.
package com.intellij.openapi.actionSystem

import java.util.concurrent.ConcurrentHashMap

class ActionManager private constructor() {
    private val actions = ConcurrentHashMap<String, AnAction>()

    init {
        // the host's right-click groups and the commit message toolbar, which plugins add their actions to
        for (id in listOf("EditorPopupMenu", "EditorTabPopupMenu", "ProjectViewPopupMenu", "Vcs.MessageActionGroup")) actions[id] = DefaultActionGroup()
    }

    fun getAction(id: String): AnAction? = actions[id]

    fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key

    fun registerAction(actionId: String, action: AnAction) {
        check(actions.putIfAbsent(actionId, action) == null) { "Action id already registered: $actionId" }
    }

    fun replaceAction(actionId: String, newAction: AnAction) {
        actions[actionId] = newAction
    }

    /** Stand-in helper: invokes [action] as a menu or button would; false when update() left it disabled. */
    fun tryToExecute(action: AnAction, dataContext: DataContext, place: String): Boolean {
        val event = AnActionEvent(dataContext, action.templatePresentation.copy(), place)
        action.update(event)
        if (!event.presentation.isEnabledAndVisible) return false
        action.actionPerformed(event)
        return true
    }

    companion object {
        private val instance = ActionManager()

        @JvmStatic
        fun getInstance(): ActionManager = instance
    }
}
