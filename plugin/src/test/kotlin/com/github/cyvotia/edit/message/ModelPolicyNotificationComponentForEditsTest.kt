/*
 * Checks the Enable button of ModelPolicyNotificationComponentForEdits. A click must return at
 * once with the button still visible, and the button hides only after the server answers. An
 * unknown model leaves the button visible but disabled, with an error label. awaitTrue polls the
 * button on the EDT.
 */
package com.github.cyvotia.edit.message

import com.github.cyvotia.chat.window.find
import com.github.cyvotia.edit.awaitTrue
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.Component
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.SwingUtilities

class ModelPolicyNotificationComponentForEditsTest {
    private fun Component.enableButton(): JButton = find<JButton>().single { it.text == "Enable" }

    @Test
    fun `enabling a known model hides the button once the server answers, without holding the UI thread`() {
        val button = ModelPolicyNotificationComponentForEdits("stand-in-preview").enableButton()

        var visibleAfterClick = false
        // The click and the visibility read share one EDT task, so the state seen is the one right
        // after the click handler returned.
        SwingUtilities.invokeAndWait { button.doClick(); visibleAfterClick = button.isVisible }

        assertEquals(true, visibleAfterClick)
        awaitTrue(onEdt = true) { !button.isVisible }
    }

    @Test
    fun `enabling a model the language server does not know turns the button off and shows the error`() {
        val notice = ModelPolicyNotificationComponentForEdits("no-such-model")
        val button = notice.enableButton()

        button.doClick()

        awaitTrue(onEdt = true) { !button.isEnabled }
        assertEquals(true, button.isVisible)
        assertEquals(true, notice.find<JLabel>().any { it.text.orEmpty().contains("Failed to enable no-such-model") })
    }
}
