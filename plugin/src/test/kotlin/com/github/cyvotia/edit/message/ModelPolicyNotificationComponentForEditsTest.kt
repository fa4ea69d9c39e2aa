package com.github.cyvotia.edit.message

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import javax.swing.JButton

class ModelPolicyNotificationComponentForEditsTest {
    private fun Component.enableButton(): JButton? =
        (this as? JButton)?.takeIf { it.text == "Enable" } ?: (this as? Container)?.components?.firstNotNullOfOrNull { it.enableButton() }

    @Test
    fun `enabling a known model hides the button`() {
        val button = ModelPolicyNotificationComponentForEdits("stand-in-preview").enableButton()!!

        button.doClick()

        assertEquals(false, button.isVisible)
    }

    @Test
    fun `enabling a model the language server does not know turns the button off`() {
        val button = ModelPolicyNotificationComponentForEdits("no-such-model").enableButton()!!

        button.doClick()

        assertEquals(true, button.isVisible)
        assertEquals(false, button.isEnabled)
    }
}
