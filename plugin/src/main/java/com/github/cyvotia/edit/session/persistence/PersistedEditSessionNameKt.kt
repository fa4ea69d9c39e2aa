@file:JvmName("PersistedEditSessionNameKt")

package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.edit.session.EditSessionName

/**
 * Field-by-field copy with the source enum mapped as well, so both directions stay symmetric.
 */
fun PersistedEditSessionName.toEditSessionName() = EditSessionName(
    value = value,
    source = source.toEditSessionNameSource()
)

fun EditSessionName.toPersistedEditSessionName() = PersistedEditSessionName(
    value = value,
    source = source.toPersistedEditSessionNameSource()
)
