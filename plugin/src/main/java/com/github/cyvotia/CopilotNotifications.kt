package com.github.cyvotia

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType

/**
 * The plugin's notifications group and the notifications it shows.
 */
object CopilotNotifications {
    const val GROUP_ID = "cyvotia.notifications"

    /** An important notification stays until the user closes it. */
    fun createFullContentNotification(title: String, content: String, type: NotificationType, important: Boolean): Notification =
        Notification(GROUP_ID, title, content, type).setImportant(important)
}
