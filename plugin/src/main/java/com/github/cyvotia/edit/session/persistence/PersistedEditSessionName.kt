package com.github.cyvotia.edit.session.persistence

/**
 * Fields are vars; each conversion builds a new instance rather than sharing one.
 */
data class PersistedEditSessionName(var value: String, var source: PersistedEditSessionNameSource)
