package com.github.cyvotia.chat.session.persistence

/**
 * Stored form of a step the agent took for an answer; error is set when it failed.
 */
data class PersistedStep(
    val id: String,
    val title: String,
    val status: String,
    val error: String? = null,
)
