/*
 * Triggers plugin update checks at project startup: one check right away if none is recorded or
 * the last was at least a day ago, plus a check every 24 hours in the background. The time of the
 * immediate check is saved in local application settings. Both paths end in queueUpdateCheck,
 * which reads the checkForUpdate setting each time before queuing
 * CopilotPluginUpdater.CheckUpdatesTask. The repeating check uses whichever project is current on
 * each run and skips that run if there is none.
 */
package com.github.cyvotia.update

import com.github.cyvotia.settings.CopilotApplicationSettings
import com.github.cyvotia.settings.CopilotLocalApplicationSettings
import com.github.cyvotia.util.ApplicationUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class CopilotUpdateStartupActivity : ProjectActivity {
    private val hasRun = AtomicBoolean(false)

    @RequiresBackgroundThread
    override suspend fun execute(project: Project) {
        // Only the first call on this activity instance checks: one repeating check serves every
        // project opened after the first.
        if (!hasRun.compareAndSet(false, true)) {
            return
        }
        scheduleImmediateUpdateCheck(project)
        scheduleRepeatedUpdateCheck()
    }

    private fun scheduleImmediateUpdateCheck(project: Project) {
        // In unit test mode only the immediate check is skipped; the repeating check is still
        // scheduled.
        if (ApplicationManager.getApplication().isUnitTestMode) {
            return
        }
        val now = ZonedDateTime.now()
        val lastUpdateCheck =
                CopilotLocalApplicationSettings.settings().lastUpdateCheck
        // Example: last check Monday 09:00 gives a cutoff of Tuesday 09:00, so a start at Tuesday
        // 08:59 skips the check and a start at exactly Tuesday 09:00 runs it.
        if (lastUpdateCheck == null || !lastUpdateCheck.plusDays(1).isAfter(now)) {
            // The time is saved even when checkForUpdate is off, so turning the setting off still
            // restarts the one-day window.
            CopilotLocalApplicationSettings.settings().lastUpdateCheck =
                    now
            queueUpdateCheck(project)
        }
    }

    private fun scheduleRepeatedUpdateCheck() {
        // The first run comes 24 hours after startup, and each later run starts 24 hours after the
        // previous one finishes.
        AppExecutorUtil.getAppScheduledExecutorService()
                .scheduleWithFixedDelay(
                        {
                            val project = ApplicationUtil.findCurrentProject()
                            if (project != null) {
                                queueUpdateCheck(project)
                            }
                        },
                        24,
                        24,
                        TimeUnit.HOURS
                )
    }

    private fun queueUpdateCheck(project: Project) {
        // This is read on every queue, so changing the setting takes effect on the next scheduled
        // run.
        if (!CopilotApplicationSettings.settings().checkForUpdate) {
            val logger =
                    Logger.getInstance(CopilotUpdateStartupActivity::class.java)
            logger.debug("Update check is disabled")
            return
        }
        CopilotPluginUpdater.CheckUpdatesTask(project).queue()
    }
}
