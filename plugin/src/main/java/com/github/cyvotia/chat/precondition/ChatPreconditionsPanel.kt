/*
 * Shows, centered by the GridBagLayout, a failure heading, one line of type and status for each
 * precondition that is not ok, and a button that asks the service to check again.
 */
package com.github.cyvotia.chat.precondition

import com.github.cyvotia.CopilotBundle
import com.intellij.ui.components.JBLabel
import java.awt.GridBagLayout
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JPanel

/**
 * Lists the conditions chat still needs, with a button to ask again.
 */
class ChatPreconditionsPanel(
    preconditions: ChatPreconditions,
    preconditionService: ChatPreconditionsService,
) : JPanel(GridBagLayout()) {
    init {
        val content = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
        content.add(JBLabel(CopilotBundle.get("copilot.chat.preconditions.failed")))
        preconditions.results.filter { it.status.isNotOk }.forEach { content.add(JBLabel("${it.type}: ${it.status.string}")) }
        content.add(JButton(CopilotBundle.get("copilot.chat.preconditions.retry")).apply {
            // The callback is empty, so this panel does not update itself after the refresh.
            addActionListener { preconditionService.refreshPreconditions {} }
        })
        add(content)
    }
}
