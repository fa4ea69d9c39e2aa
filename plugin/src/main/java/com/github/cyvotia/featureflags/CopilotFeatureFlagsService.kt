package com.github.cyvotia.featureflags

import com.intellij.openapi.application.ApplicationManager

object CopilotFeatureFlagsService {
    /**
     * Publishes the flags to the application's subscribers on the EDT, as they update the UI.
     */
    @JvmStatic
    fun notifyApplication(flags: CopilotFeatureFlags) {
        val application = ApplicationManager.getApplication()
        application.invokeLater { application.messageBus.syncPublisher(CopilotFeatureFlagsListener.TOPIC).onFeatureFlags(flags) }
    }
}
