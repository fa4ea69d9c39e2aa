// Stand-in for the host IDE's NotificationType: how serious a notification is.
package com.intellij.notification

enum class NotificationType { IDE_UPDATE, INFORMATION, WARNING, ERROR }
