package com.github.cyvotia.lang.agent.lsp

import com.intellij.openapi.vfs.VirtualFile

/** The URI by which the language server knows a file. */
data class VirtualFileUri(val uri: String) {
    companion object {
        @JvmStatic
        fun from(file: VirtualFile): VirtualFileUri = VirtualFileUri(file.url)
    }
}
