package com.github.cyvotia.chat.references

import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

/**
 * One file found for the reference popup: its name and its path in the project.
 */
data class FileSearchResult(
    val source: FileSource,
    val file: VirtualFile,
    val icon: Icon,
    val fileName: String,
    val path: String,
)
