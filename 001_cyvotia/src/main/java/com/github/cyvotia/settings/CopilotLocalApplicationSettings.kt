package com.github.cyvotia.settings

import com.intellij.openapi.application.ApplicationManager
import java.time.ZonedDateTime

/**
 * The application service that keeps the settings of this machine only.
 */
class CopilotLocalApplicationSettings {
    var lastUpdateCheck: ZonedDateTime? = null

    companion object {
        @JvmStatic
        fun settings(): CopilotLocalApplicationSettings =
            ApplicationManager.getApplication().getService(CopilotLocalApplicationSettings::class.java)
    }
}
