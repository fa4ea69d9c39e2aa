/*
 * Carries one found file with its origin, icon, display name and path shown to the user.
 */
package com.github.cyvotia.edit.workingSet

import com.intellij.openapi.vfs.VirtualFile

import javax.swing.Icon

data class FileSearchResult(
    val source: FileSource,
    val file: VirtualFile,
    val icon: Icon,
    val name: String,
    val presentablePath: String
)
