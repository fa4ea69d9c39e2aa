/*
 * Picks which component to append to a chat message panel for an error, based on a status code, a
 * reason string and optional model details.
 */
package com.github.cyvotia.util

import com.github.cyvotia.chat.message.MessageContentPanel
import com.github.cyvotia.chat.message.NotificationComponent
import com.github.cyvotia.chat.message.NotificationType
import com.github.cyvotia.chat.message.UpgradeNotificationComponent
import javax.swing.JPanel

class MessageUtils {
    companion object {
        fun setError(
                messageContentPanel: MessageContentPanel,
                message: String,
                modelPolicyNotificationComponent: JPanel? = null,
                code: Int? = 0,
                reason: String? = null,
                model: String? = null
        ) {
            when {
                // A 402 code always gets the upgrade notification, whatever the other arguments
                // are.
                code == 402 -> {
                    messageContentPanel.add(UpgradeNotificationComponent(message))
                }
                // All four conditions must hold; for example, code 400 with reason
                // "model_not_supported" but a null model falls through to the generic error.
                code == 400 && reason == "model_not_supported" && modelPolicyNotificationComponent != null && model != null -> {
                    messageContentPanel.add(modelPolicyNotificationComponent)
                }
                else -> {
                    // This also covers the default code 0 and a null code.
                    messageContentPanel.add(NotificationComponent(message, NotificationType.ERROR))
                }
            }
        }
    }
}
