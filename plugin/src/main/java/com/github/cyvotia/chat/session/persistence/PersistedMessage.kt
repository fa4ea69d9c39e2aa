package com.github.cyvotia.chat.session.persistence

/**
 * Stored form of one chat message of a turn.
 */
data class PersistedMessage(
    val type: PersistedMessageType,
    val content: String,
    val errorCode: Int? = null,
    val errorReason: String? = null,
    val agentSlug: String? = null,
    val model: String? = null,
    val fileReferences: List<String> = emptyList(),
    val steps: List<PersistedStep> = emptyList(),
    val citations: List<PersistedMessageAnnotationCitations> = emptyList(),
)
