/*
 * Checks that settings survive a restart. Values are changed in three application services under a
 * temp config path and saved through the application. A new ServiceContainer then loads the
 * services again from the saved files, and the test compares what they read back.
 */
package com.github.cyvotia.settings

import com.github.cyvotia.edit.settings.CopilotEditsUserSettings
import com.github.cyvotia.lang.agent.commands.FetchStrategy
import com.github.cyvotia.settings.language.LanguageAllowList
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceContainer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Color
import java.io.File
import java.time.ZonedDateTime

class SettingsStorageTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `the settings, the edits dialog choices and the last update check are read back at the next start`() {
        System.setProperty("idea.config.path", dir.path)
        // ZonedDateTime equality compares local time, offset and zone down to the nanosecond, so
        // the stored value must keep all of them.
        val lastCheck = ZonedDateTime.now().minusHours(5)
        CopilotApplicationSettings.settings().apply {
            checkForUpdate = false
            inlayTextColor = Color.RED
            fetchStrategy = FetchStrategy.Native
            languageAllowList = LanguageAllowList(false, mapOf("kotlin" to false))
        }
        CopilotEditsUserSettings.getInstance().suppressAcceptAllWarning = true
        CopilotLocalApplicationSettings.settings().lastUpdateCheck = lastCheck
        // This write to disk is what the new container reads; values only held in memory would not
        // appear there.
        ApplicationManager.getApplication().saveSettings()

        val nextStart = ServiceContainer(null)
        // The whole settings object is compared, so the color, fetch strategy, allow list and
        // update flag set above must all round-trip.
        assertEquals(CopilotApplicationSettings.settings(), nextStart.get(CopilotApplicationSettings::class.java).getState())
        assertTrue(nextStart.get(CopilotEditsUserSettings::class.java).suppressAcceptAllWarning)
        assertEquals(lastCheck, nextStart.get(CopilotLocalApplicationSettings::class.java).lastUpdateCheck)
    }
}
