/*
 * Builds a toolbar row in which the given actions fill an ActionButtonsPanel pinned east and an
 * optional left component sits west. Both go into an inner BorderLayout panel that fills the
 * center of this panel.
 */
package com.github.cyvotia.edit.session.component

import com.github.cyvotia.chat.panels.ActionButtonsPanel
import com.github.cyvotia.style.Style
import com.intellij.openapi.actionSystem.AnAction
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel

class EditSessionToolBarComponent(
    var leftComponent: Component? = null,
    vararg actions: AnAction,
) : JPanel(BorderLayout()) {
    val toolbarActionSection = ActionButtonsPanel().also { panel ->
        actions.forEach { action ->
            panel.addAction(action)
        }
        panel.border = Style.Borders.ToolBarActionButtonPanelBorder
    }

    init {
        add(
            JPanel(BorderLayout()).apply {
                add(toolbarActionSection, BorderLayout.EAST)
                // leftComponent is read only here, so assigning it after construction leaves the
                // layout unchanged.
                leftComponent?.let { add(it, BorderLayout.WEST) }
            },
            BorderLayout.CENTER,
        )
        border = Style.Borders.ToolBarBorder
    }
}
