/*
 * CheckUpdatesTask runs in the background and asks the IDE's update checker about this plugin's
 * id. When an update is found, it shows an info balloon in the task's project.
 */
package com.github.cyvotia.update

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.util.CopilotNotificationUtils
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.UpdateChecker

/**
 * Looks for a newer version of this plugin and tells the user of it.
 */
class CopilotPluginUpdater {
    class CheckUpdatesTask(private val taskProject: Project) :
        Task.Backgroundable(taskProject, CopilotBundle.get("copilot.update.check.title")) {
        override fun run(indicator: ProgressIndicator) {
            // The results are filtered again by id, so an entry for any other plugin is ignored.
            val update = UpdateChecker.getPluginUpdates(PLUGIN_ID, indicator).firstOrNull { it.id == PLUGIN_ID }
            if (update == null) {
                LOG.info("No plugin update")
                return
            }
            // A missing version becomes an empty message argument and does not stop the
            // notification.
            CopilotNotificationUtils.showInfo(taskProject, CopilotBundle.get("copilot.update.available", update.pluginVersion ?: ""))
        }
    }

    companion object {
        private val LOG = Logger.getInstance(CopilotPluginUpdater::class.java)
        /**
         * Must equal the plugin's own id, or no update is ever matched.
         */
        val PLUGIN_ID: PluginId = PluginId.getId("com.github.cyvotia")
    }
}
