/*
 * Builds the notices the chat tool window shows while chat cannot be used. Each one is a vertical
 * column holding a label and, for the sign-in and unauthorized notices, a button, centred by
 * wrapping it in a GridBagLayout panel.
 */
package com.github.cyvotia.chat.auth

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.status.CopilotStatusService
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.JBLabel
import java.awt.GridBagLayout
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingConstants

/**
 * A centred notice: loading shows a spinner; the sign-in and unauthorized notices offer to ask
 * the language server for the user's state again.
 */
fun chatInformationalPanel(type: PanelType): JComponent {
    // Stacks the label above the button.
    val content = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
    when (type) {
        PanelType.LoadingPanel -> content.add(JBLabel(CopilotBundle.get("copilot.chat.auth.loading")).apply {
            icon = AnimatedIcon.Default()
        })
        PanelType.SignInPanel -> content.addNotice("copilot.chat.auth.signIn")
        PanelType.UnauthorizedPanel -> content.addNotice("copilot.chat.auth.unauthorized")
    }
    // A GridBagLayout with one child and default constraints keeps that child at its preferred
    // size in the middle.
    return JPanel(GridBagLayout()).apply { add(content) }
}

private fun JPanel.addNotice(key: String) {
    // The html wrapper lets a long text wrap and centres each line; the bundle text is inserted as
    // is, so markup in it is rendered.
    add(JBLabel("<html><center>${CopilotBundle.get(key)}</center></html>").apply { horizontalAlignment = SwingConstants.CENTER })
    add(JButton(CopilotBundle.get("copilot.chat.auth.refresh")).apply { addActionListener { CopilotStatusService.refresh() } })
}
