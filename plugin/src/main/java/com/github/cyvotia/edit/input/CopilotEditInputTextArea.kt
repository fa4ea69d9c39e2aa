/*
 * Provides a word-wrapping, focusable text area for edit requests that paints a grey placeholder
 * while empty and reports a fixed minimum width. Construction wires an EditInputController to this
 * area, the session controller and the submit callback, and input handling is left to that
 * controller.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.edit.session.EditSessionController
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.style.Style
import com.github.cyvotia.ui.Font
import com.intellij.ui.components.JBTextArea
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints

class CopilotEditInputTextArea(
    private val editSessionController: EditSessionController,
    private val placeholder: String = "Edit files in your workspace",
    val log: Logger = GitHubLogger(CopilotEditInputTextArea::class.java),
    private val onSubmit: (String) -> Unit = {}
) : JBTextArea() {
    // Initialized before the init block runs, so the controller receives this area before its
    // styling is applied.
    val editInputController = EditInputController(this, editSessionController, onSubmit)
    private val minimumWidth = 20

    init {
        isOpaque = true
        isFocusable = true
        lineWrap = true
        wrapStyleWord = true

        font = Font.medium
        border = Style.Borders.ChatInputTextAreaInternalBorder
        background = Style.Colors.InputArea.Background
        // Gives the placeholder to assistive tools, because the painted hint is not part of the
        // text.
        getAccessibleContext().accessibleDescription = placeholder
    }

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        if (placeholder.isEmpty()) return

        val text = this.text

        // Show placeholder when text is empty
        if (text.isEmpty()) {
            val g2d = g as Graphics2D
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g2d.font = Font.medium
            g2d.color = Style.Colors.DISABLED_TEXT
            // The baseline is the top inset plus the max ascent, so the tallest glyphs start at
            // the inner top edge.
            g2d.drawString(
                placeholder,
                insets.left,
                g.getFontMetrics().maxAscent + insets.top
            )
        }
    }

    // A null superclass size falls back to the component's current height.
    override fun getMinimumSize(): Dimension {
        // Fixed minimum width; keeps the default minimum height when available
        return super.getMinimumSize()?.let { Dimension(minimumWidth, it.height) } ?: Dimension(minimumWidth, height)
    }
}
