/*
 * Checks that HTML answer components take their reading direction from the chat language setting,
 * switching that setting between Arabic and English display names.
 */
package com.github.cyvotia.chat.message

import com.github.cyvotia.settings.CopilotApplicationSettings
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.Locale

class HtmlComponentTest {
    @Test
    fun `an answer reads right to left when the chat language is written that way`() {
        val settings = CopilotApplicationSettings.settings()
        val before = settings.chatNaturalLanguage
        // The setting is application-wide, so the finally restores it for later tests.
        try {
            settings.chatNaturalLanguage = Locale("ar").displayLanguage
            assertFalse(HtmlComponent("<p>answer</p>").componentOrientation.isLeftToRight)

            settings.chatNaturalLanguage = Locale.ENGLISH.displayLanguage
            assertTrue(HtmlContentComponent({ "<p>answer</p>" }).componentOrientation.isLeftToRight)
        } finally {
            settings.chatNaturalLanguage = before
        }
    }
}
