package com.github.cyvotia.github.feature

import com.github.cyvotia.featureflags.CopilotFeatureFlags
import com.github.cyvotia.featureflags.CopilotFeatureFlagsListener
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.intellij.openapi.application.ApplicationManager

/**
 * The feature flags the language server sent last; null until it sent any.
 */
object FeatureFlagManager {
    @Volatile
    var featureFlags: CopilotFeatureFlags? = null

    /** Calls the listener with each flags the server sends from now on. */
    fun onFeatureFlags(listener: (CopilotFeatureFlags) -> Unit) {
        ApplicationManager.getApplication().messageBus.connect()
            .subscribe(CopilotFeatureFlagsListener.TOPIC, CopilotFeatureFlagsListener(listener))
    }

    /** Starts the language server, which sends the flags once it runs. */
    fun init() {
        CopilotAgentProcessService.getInstance().start()
    }
}

/** The same object under the name the gating extensions and the context provider use. */
typealias FeatureFlagService = FeatureFlagManager
