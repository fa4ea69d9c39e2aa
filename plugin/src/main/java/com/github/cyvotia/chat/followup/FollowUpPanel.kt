package com.github.cyvotia.chat.followup

import com.github.cyvotia.style.Style
import javax.swing.BoxLayout
import javax.swing.JPanel

/**
 * The follow-up questions offered after the last answer, one per row.
 */
class FollowUpPanel : JPanel() {
    init {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        isOpaque = false
        border = Style.Borders.FollowUpBorder
    }
}
