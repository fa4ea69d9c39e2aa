package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.edit.session.WorkingSetItem
import com.intellij.openapi.vfs.VirtualFileManager

/**
 * Stored form of a working-set item: the file by its URL, and its state.
 */
data class PersistedWorkingSetItem(val file: String, val state: PersistedWorkingSetItemState)

fun WorkingSetItem.toPersistedWorkingSetItem() = PersistedWorkingSetItem(file.url, toPersistedWorkingSetItemState(state))

/**
 * Null when the file is no longer found.
 */
fun PersistedWorkingSetItem.toWorkingSetItem(): WorkingSetItem? =
    VirtualFileManager.getInstance().findFileByUrl(file)?.let { WorkingSetItem(it, state.toWorkingSetItemState()) }
