package com.github.cyvotia.edit.workingSet

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager

internal data class SearchResultsFilter(private val project: Project) {
    // List of binary file extensions that are less likely to be related to source code
    private val excludedFileExtensions = setOf(
        "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "ico", "webp", "raw", // Image files
        "indd", "ai", "eps", "pdf", // Design and vector files
        "bin", "exe", "dat", "dll", "so", "class", "jar", "app", "dmg", "iso", "img", // Executable/Binary files
        "docx", "pptx", "xlsx", // Document files
        "mp3", "wav", "flac", // Audio files
        "mp4", "avi", "mov" // Video files
    )

    /**
     * Directories are never results. Files are excluded by extension first, then by a binary file
     * type.
     */
    fun isExcluded(item: PsiFileSystemItem): Boolean {
        if (item.isDirectory) {
            return true
        }

        // The extension check ignores case, so "PNG" matches "png". Files without an extension
        // skip this check.
        item.virtualFile.extension?.lowercase()?.let { ext ->
            if (ext in excludedFileExtensions) {
                return true
            }
        }

        // Check if the file is a binary file
        val file = PsiManager.getInstance(project).findFile(item.virtualFile)
        // If no PSI file is found, the binary check is skipped and the file is kept.
        file?.fileType?.let { fileType ->
            if (fileType.isBinary) {
                return true
            }
        }

        return false
    }

    fun isNotExcluded(item: PsiFileSystemItem): Boolean = !isExcluded(item)
}
