/*
 * Citation fields for a persisted annotation; each has a default, allowing no-argument
 * construction.
 */
package com.github.cyvotia.chat.session.persistence

data class PersistedMessageAnnotationCitations(
    val ip_type: String = "",
    val url: String = "",
    val license: String = "",
    val snippet: String = "",
)
