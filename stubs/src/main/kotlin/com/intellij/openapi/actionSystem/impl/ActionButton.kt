// Stand-in for the IntelliJ Platform's ActionButton: a Swing button for one action. update() runs the action's
// update() and shows the result; a click invokes the action with the data of the button's place in the UI, or,
// for a popup group, shows its actions as a popup menu.
package com.intellij.openapi.actionSystem.impl

import com.intellij.ide.DataManager
import com.intellij.launcher.ActionMenus
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPopupMenu

open class ActionButton(
    val action: AnAction,
    presentation: Presentation?,
    val place: String,
    minimumSize: Dimension
) : JComponent() {
    protected val presentation: Presentation = presentation ?: action.templatePresentation.copy()
    protected val button = JButton()

    init {
        layout = BorderLayout()
        button.isFocusable = false
        button.minimumSize = minimumSize
        button.addActionListener {
            val context = DataManager.getInstance().getDataContext(this)
            if (action is ActionGroup && action.isPopup) {
                JPopupMenu().also { ActionMenus.fill(it, action.getChildren(null).toList(), context, place) }.show(this, 0, height)
            } else {
                ActionManager.getInstance().tryToExecute(action, context, place)
            }
        }
        add(button)
        button.icon = this.presentation.icon // its size is known from the start, as the platform's is
        javax.swing.SwingUtilities.invokeLater { update() } // as the platform does, after the UI that holds it is built
    }

    protected open fun showText(): Boolean = false

    open fun update() {
        action.update(AnActionEvent(DataManager.getInstance().getDataContext(this), presentation, place))
        button.icon = presentation.icon
        button.text = if (showText() || presentation.icon == null) presentation.text else null
        button.toolTipText = presentation.description ?: presentation.text
        button.isEnabled = presentation.isEnabled
        isVisible = presentation.isVisible
    }
}
