/*
 * Frames the chat text area with a one-pixel rounded border in the input background colour. The
 * text area sits in a borderless, transparent scroll pane with no horizontal scroll bar.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.style.Style
import com.github.cyvotia.ui.component.RoundLineBorder
import java.awt.Dimension
import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.ScrollPaneConstants

/**
 * The chat text area in a rounded frame; it scrolls vertically once the text is higher than the
 * frame.
 */
class CopilotChatInputPanelWrapper(textArea: CopilotChatInputTextArea) : JPanel() {
    init {
        isOpaque = false
        border = RoundLineBorder(color = Style.Colors.InputArea.Background, thickness = 1, roundedCorners = true, arc = 4)
        add(JScrollPane(textArea).apply {
            border = null
            verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
            horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
            isOpaque = false
            viewport.isOpaque = false
            // The vertical box layout keeps the scroll pane at least 40 pixels high.
            minimumSize = Dimension(0, 40)
        })
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
    }
}
