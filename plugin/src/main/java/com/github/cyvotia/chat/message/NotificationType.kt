/*
 * The kinds of notice, each with the platform icon shown beside it.
 */
package com.github.cyvotia.chat.message

import com.intellij.icons.AllIcons
import javax.swing.Icon

enum class NotificationType(val icon: Icon) {
    INFO(AllIcons.General.Information),
    ERROR(AllIcons.General.Error),
}
