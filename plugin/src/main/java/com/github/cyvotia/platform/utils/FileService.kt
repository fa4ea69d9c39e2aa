package com.github.cyvotia.platform.utils

import com.intellij.openapi.vfs.VirtualFile

/**
 * Files of the best matching project.
 */
class FileService {
    /**
     * The file of the selected text editor, or null when there is none.
     */
    val currentFile: VirtualFile?
        get() = project.currentFile
}
