@file:JvmName("PersistedEditSessionNameSourceKt")

package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.edit.session.EditSessionNameSource

/**
 * No else branch, so adding a constant to either enum stops compilation until both mappings cover
 * it.
 */
fun PersistedEditSessionNameSource.toEditSessionNameSource(): EditSessionNameSource = when(this) {
    PersistedEditSessionNameSource.USER -> EditSessionNameSource.USER
    PersistedEditSessionNameSource.COPILOT -> EditSessionNameSource.COPILOT
}

fun EditSessionNameSource.toPersistedEditSessionNameSource() = when(this) {
    EditSessionNameSource.USER -> PersistedEditSessionNameSource.USER
    EditSessionNameSource.COPILOT -> PersistedEditSessionNameSource.COPILOT
}
