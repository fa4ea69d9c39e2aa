/*
 * Checks that the do-not-ask option writes through to the edits settings. The option is given only
 * a getter and a setter for suppressAcceptAllWarning, so ticking it sets the flag, unticking
 * clears it, and isToBeShown reads the opposite of the flag.
 */
package com.github.cyvotia.edit.settings

import com.github.cyvotia.util.DoNotAskOptionUtils
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CopilotEditsUserSettingsTest {
    @Test
    fun `ticking do not ask again suppresses the accept-all warning, unticking shows it again`() {
        val settings = CopilotEditsUserSettings.getInstance()
        val option = DoNotAskOptionUtils({ settings.suppressAcceptAllWarning }, { settings.suppressAcceptAllWarning = it })

        option.setToBeShown(false, 0)
        assertTrue(CopilotEditsUserSettings.getInstance().suppressAcceptAllWarning)
        assertFalse(option.isToBeShown())

        option.setToBeShown(true, 0)
        assertFalse(CopilotEditsUserSettings.getInstance().suppressAcceptAllWarning)
    }
}
