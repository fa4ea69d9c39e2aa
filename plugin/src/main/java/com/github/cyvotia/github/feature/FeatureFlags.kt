/*
 * Adds run-if-enabled helpers on CopilotFeatureFlags. Each one reads a single boolean flag at call
 * time and, when it is true, invokes the block once on the calling thread; otherwise it does
 * nothing.
 */
package com.github.cyvotia.github.feature

import com.github.cyvotia.featureflags.CopilotFeatureFlags

fun CopilotFeatureFlags.ifRestrictedTelemetryEnabled(block: () -> Unit) {
    // The flag is checked only at this moment, so a later change to it does not run the block.
    if (isRestrictedTelemetryEnabled) {
        block()
    }
}

fun CopilotFeatureFlags.ifSnippyEnabled(block: () -> Unit) {
    if (isSnippyEnabled) {
        block()
    }
}

fun CopilotFeatureFlags.ifChatEnabled(block: () -> Unit) {
    if (isChatEnabled) {
        block()
    }
}

fun CopilotFeatureFlags.ifEditEnabled(block: () -> Unit) {
    if (isEditEnabled) {
        block()
    }
}

fun CopilotFeatureFlags.ifInlineChatEnabled(block: () -> Unit) {
    if (isInlineChatEnabled) {
        block()
    }
}

fun CopilotFeatureFlags.ifProjectContextEnabled(block: () -> Unit) {
    if (isProjectContextEnabled) {
        block()
    }
}
