/*
 * A reference to a file by URI; a list of VirtualFiles converts by each file's url.
 */
package com.github.cyvotia.chat.message.references

import com.intellij.openapi.vfs.VirtualFile

data class FileChatReference(val uri: String) : ChatReference

fun List<VirtualFile>.virtualFilesToFileChatReferences(): List<FileChatReference> = map { FileChatReference(it.url) }
