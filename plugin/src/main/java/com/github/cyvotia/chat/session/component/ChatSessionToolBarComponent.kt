/*
 * Builds a BorderLayout panel with the given component in the west. The east holds an
 * ActionButtonsPanel with each action in argument order.
 */
package com.github.cyvotia.chat.session.component

import com.github.cyvotia.chat.panels.ActionButtonsPanel
import com.github.cyvotia.style.Style
import com.intellij.openapi.actionSystem.AnAction
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Container
import javax.swing.JPanel

/**
 * The session's name on the left and its actions in a row on the right.
 */
class ChatSessionToolBarComponent(
    leftComponent: Component,
    vararg actions: AnAction,
) : JPanel(BorderLayout()) {
    /**
     * The actions and border are set inside also, so the panel is complete before init adds it.
     */
    private val toolbarActionSection = ActionButtonsPanel().also { panel ->
        actions.forEach { panel.addAction(it) }
        panel.border = Style.Borders.ToolBarActionButtonPanelBorder
    }

    init {
        add(toolbarActionSection, BorderLayout.EAST)
        add(leftComponent, BorderLayout.WEST)
        border = Style.Borders.ToolBarBorder
    }

    /**
     * Exposes the action row so callers can reach its buttons.
     */
    fun getToolbarActionSection(): Container = toolbarActionSection
}
