/*
 * Pairs a working-set file with a mutable state that starts as NoChange.
 */
package com.github.cyvotia.edit.session

import com.intellij.openapi.vfs.VirtualFile

data class WorkingSetItem(val file: VirtualFile, var state: WorkingSetItemState = WorkingSetItemState.NoChange)
