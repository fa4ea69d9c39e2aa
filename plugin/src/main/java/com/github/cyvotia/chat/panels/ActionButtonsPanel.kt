/*
 * A transparent, right-aligned row with no gaps, to which each added action is appended as a
 * button made by actionButton.
 */
package com.github.cyvotia.chat.panels

import com.github.cyvotia.ui.component.actionButton
import com.intellij.openapi.actionSystem.AnAction
import java.awt.FlowLayout
import javax.swing.JPanel

/**
 * A row of action buttons.
 */
class ActionButtonsPanel : JPanel(FlowLayout(FlowLayout.RIGHT, 0, 0)) {
    init {
        isOpaque = false
    }

    fun addAction(action: AnAction) {
        add(actionButton(action))
    }
}
