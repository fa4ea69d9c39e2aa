package com.github.cyvotia.chat.message

/**
 * The notice that the user's plan does not cover the request.
 */
class UpgradeNotificationComponent(message: String) : NotificationComponent(message, NotificationType.INFO)
