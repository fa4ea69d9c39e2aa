package com.github.cyvotia.edit.message

import com.github.cyvotia.chat.window.find
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.Component
import javax.swing.JButton

class ModelPolicyNotificationComponentForEditsTest {
    private fun Component.enableButton(): JButton = find<JButton>().single { it.text == "Enable" }

    @Test
    fun `enabling a known model hides the button`() {
        val button = ModelPolicyNotificationComponentForEdits("stand-in-preview").enableButton()

        button.doClick()

        assertEquals(false, button.isVisible)
    }

    @Test
    fun `enabling a model the language server does not know turns the button off`() {
        val button = ModelPolicyNotificationComponentForEdits("no-such-model").enableButton()

        button.doClick()

        assertEquals(true, button.isVisible)
        assertEquals(false, button.isEnabled)
    }
}
