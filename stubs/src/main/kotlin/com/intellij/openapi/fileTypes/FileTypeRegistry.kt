// Stand-in for the IntelliJ Platform's FileTypeRegistry: the file type of a file, from its extension.
package com.intellij.openapi.fileTypes

import com.intellij.openapi.vfs.VirtualFile

class FileTypeRegistry private constructor() {
    fun getFileTypeByFile(file: VirtualFile): FileType =
        FileTypeManager.getInstance().getFileTypeByExtension(file.extension ?: "")

    companion object {
        private val instance = FileTypeRegistry()

        @JvmStatic
        fun getInstance(): FileTypeRegistry = instance
    }
}
