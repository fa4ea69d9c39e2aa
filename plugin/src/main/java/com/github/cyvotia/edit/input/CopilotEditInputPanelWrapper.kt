/*
 * Frames a CopilotEditInputTextArea in a transparent panel with a rounded one-pixel border,
 * placing the text area inside a borderless, non-opaque scroll pane that scrolls only vertically,
 * so the surrounding background shows through.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.style.Style
import com.github.cyvotia.ui.component.RoundLineBorder

import java.awt.Dimension

import javax.swing.BoxLayout
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.ScrollPaneConstants

class CopilotEditInputPanelWrapper(
    component: CopilotEditInputTextArea
) : JPanel() {
    init {
        isOpaque = false
        border = RoundLineBorder(
            color = Style.Colors.InputArea.Background,
            thickness = 1,
            roundedCorners = true,
            arc = 4,
        )

        val scrollPane = JScrollPane(component).apply {
            border = null
            verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
            // With horizontal scrolling disabled, content wider than the viewport is clipped
            // rather than scrolled, unless the text area wraps.
            horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
            isOpaque = false
            viewport.isOpaque = false
            // Keeps the scroll pane at least 40 pixels tall when the layout squeezes it.
            minimumSize = Dimension(0, 40)
        }
        add(scrollPane)
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
    }
}
