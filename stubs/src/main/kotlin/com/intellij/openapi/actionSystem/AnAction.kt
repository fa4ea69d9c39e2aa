// Stand-in for the IntelliJ Platform's AnAction: something the user can invoke (menu item, button).
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.DumbAware
import javax.swing.Icon

/**
 * Keeps the constructor's text, description and icon in a template presentation that invocations
 * copy.
 */
abstract class AnAction(text: String?, description: String?, icon: Icon?) {
    constructor() : this(null, null, null)
    constructor(text: String?) : this(text, null, null)
    constructor(icon: Icon?) : this(null, null, icon)

    val templatePresentation = Presentation().also {
        it.text = text
        it.description = description
        it.icon = icon
    }

    abstract fun actionPerformed(e: AnActionEvent)

    open fun update(e: AnActionEvent) {}

    open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    open fun isDumbAware(): Boolean = this is DumbAware

    override fun toString(): String = templatePresentation.text ?: javaClass.name
}
