/*
 * Adds extension helpers to FeatureFlagService that read its nullable featureFlags. Each is-query
 * returns false when featureFlags is null. Each if-helper forwards to the matching
 * CopilotFeatureFlags extension, so its block runs only when flags are present and that flag is
 * set. onFeatureFlags turns a CopilotFeatureFlagsListener into the service's function-typed
 * registration.
 */
package com.github.cyvotia.github.feature

import com.github.cyvotia.featureflags.CopilotFeatureFlagsListener

/**
 * Passes the listener's onFeatureFlags as a bound method reference, so the call resolves to the
 * service's member overload that takes a function.
 */
fun FeatureFlagService.onFeatureFlags(listener: CopilotFeatureFlagsListener) =
    onFeatureFlags(listener::onFeatureFlags)

/**
 * A null featureFlags counts as disabled rather than throwing.
 */
fun FeatureFlagService.isRestrictedTelemetryEnabled() =
    featureFlags?.isRestrictedTelemetryEnabled ?: false

fun FeatureFlagService.ifRestrictedTelemetryEnabled(block: () -> Unit) {
    // If featureFlags is null, the safe call skips the block entirely, and nothing is queued to
    // run later.
    featureFlags?.ifRestrictedTelemetryEnabled(block)
}

fun FeatureFlagService.isSnippyEnabled() =
    featureFlags?.isSnippyEnabled ?: false

fun FeatureFlagService.ifSnippyEnabled(block: () -> Unit) {
    featureFlags?.ifSnippyEnabled(block)
}

fun FeatureFlagService.isChatEnabled() =
    featureFlags?.isChatEnabled ?: false

fun FeatureFlagService.ifChatEnabled(block: () -> Unit) {
    featureFlags?.ifChatEnabled(block)
}

fun FeatureFlagService.isEditEnabled() =
    featureFlags?.isEditEnabled ?: false

fun FeatureFlagService.ifEditEnabled(block: () -> Unit) {
    featureFlags?.ifEditEnabled(block)
}

fun FeatureFlagService.isInlineChatEnabled() =
    featureFlags?.isInlineChatEnabled ?: false

fun FeatureFlagService.ifInlineChatEnabled(block: () -> Unit) {
    featureFlags?.ifInlineChatEnabled(block)
}

fun FeatureFlagService.isProjectContextEnabled() =
    featureFlags?.isProjectContextEnabled ?: false

fun FeatureFlagService.ifProjectContextEnabled(block: () -> Unit) {
    featureFlags?.ifProjectContextEnabled(block)
}
