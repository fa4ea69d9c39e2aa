package com.github.cyvotia.util

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project

/**
 * Shows a short message to the user of a project in a balloon of the plugin's messages group.
 */
object CopilotNotificationUtils {
    const val GROUP_ID = "cyvotia.messages"

    fun showError(project: Project, message: String) = show(project, message, NotificationType.ERROR)

    fun showInfo(project: Project, message: String) = show(project, message, NotificationType.INFORMATION)

    private fun show(project: Project, message: String, type: NotificationType) =
        Notification(GROUP_ID, "", message, type).notify(project)
}
