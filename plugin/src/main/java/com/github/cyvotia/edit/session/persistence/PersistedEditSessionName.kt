/*
 * Maps a session name and its source between persisted and in-memory forms, field by field in both
 * directions, with the value string unchanged.
 */
package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.edit.session.EditSessionName

data class PersistedEditSessionName(var value: String, var source: PersistedEditSessionNameSource)

fun PersistedEditSessionName.toEditSessionName() = EditSessionName(
    value = value,
    source = source.toEditSessionNameSource()
)

fun EditSessionName.toPersistedEditSessionName() = PersistedEditSessionName(
    value = value,
    source = source.toPersistedEditSessionNameSource()
)
