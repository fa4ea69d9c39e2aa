package com.github.cyvotia.featureflags

import com.intellij.util.messages.Topic

/**
 * Told on the application's message bus when the language server sends new feature flags.
 */
fun interface CopilotFeatureFlagsListener {
    fun onFeatureFlags(flags: CopilotFeatureFlags)

    companion object {
        @JvmField
        val TOPIC = Topic("Copilot feature flags", CopilotFeatureFlagsListener::class.java)
    }
}
