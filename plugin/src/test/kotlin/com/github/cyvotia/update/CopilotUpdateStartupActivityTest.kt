/*
 * Checks when the startup activity runs the plugin update check on opening a project. A handler on
 * the updater's java.util.logging logger queues each message, and the tests wait on that queue. A
 * check that finishes after the activity returns is still seen. The local lastUpdateCheck time
 * decides whether a day has passed.
 */
package com.github.cyvotia.update

import com.github.cyvotia.settings.CopilotApplicationSettings
import com.github.cyvotia.settings.CopilotLocalApplicationSettings
import com.intellij.openapi.project.ProjectManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.time.ZonedDateTime
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

class CopilotUpdateStartupActivityTest {
    @TempDir
    lateinit var dir: File

    /**
     * A getter, so each use reads the current settings instance.
     */
    private val local get() = CopilotLocalApplicationSettings.settings()

    /** What the update check logs: it asks the update server (a stand-in that knows of no update). */
    private val checks = LinkedBlockingQueue<String>()
    /**
     * JUnit makes a new test instance per method, so each test adds its own handler; the AfterEach
     * removes every handler again so no test sees another's records.
     */
    private val logger = Logger.getLogger(CopilotPluginUpdater::class.java.name).apply {
        addHandler(object : Handler() {
            override fun publish(record: LogRecord) { checks += record.message }
            override fun flush() {}
            override fun close() {}
        })
    }

    @AfterEach
    fun restore() {
        logger.handlers.forEach(logger::removeHandler)
        CopilotApplicationSettings.settings().checkForUpdate = true
    }

    private fun openProject() = runBlocking { CopilotUpdateStartupActivity().execute(ProjectManager.getInstance().loadAndOpenProject(dir.path)) }

    @Test
    fun `a project opened a day or more after the last check checks again and records the time`() {
        // Exactly one day ago, the boundary case, counts as due.
        local.lastUpdateCheck = ZonedDateTime.now().minusDays(1)
        val before = ZonedDateTime.now()
        openProject()
        // A time not before the moment just before opening shows it was written during this run.
        assertFalse(local.lastUpdateCheck!!.isBefore(before))
        assertEquals("No plugin update", checks.poll(10, TimeUnit.SECONDS))
    }

    @Test
    fun `a project opened less than a day after the last check does not check`() {
        // Twenty-three hours is an hour short of a day, so the stored time stays as set.
        val last = ZonedDateTime.now().minusHours(23)
        local.lastUpdateCheck = last
        openProject()
        assertEquals(last, local.lastUpdateCheck)
        // Absence is only shown within this one-second wait.
        assertTrue(checks.poll(1, TimeUnit.SECONDS) == null)
    }

    @Test
    fun `with update checks turned off the day is recorded but nothing is asked`() {
        // With no earlier check on record and checks turned off, the time still gets set.
        local.lastUpdateCheck = null
        CopilotApplicationSettings.settings().checkForUpdate = false
        openProject()
        assertTrue(local.lastUpdateCheck != null)
        assertTrue(checks.poll(1, TimeUnit.SECONDS) == null)
    }
}
