package com.github.cyvotia.chat.inline.status

import com.github.cyvotia.github.feature.FeatureFlagService
import com.github.cyvotia.github.feature.isInlineChatEnabled

/**
 * Whether inline chat is turned on for everyone, as the language server's feature flags said last.
 */
class CachingInlineChatStatusService {
    fun isGloballyEnabled(): Boolean = globallyEnabled

    companion object {
        @Volatile
        private var globallyEnabled = FeatureFlagService.isInlineChatEnabled()

        /** Keeps the status up to date with the flags the server sends from now on. */
        fun init() {
            FeatureFlagService.onFeatureFlags { globallyEnabled = it.isInlineChatEnabled }
        }
    }
}
