package com.github.cyvotia.chat.references

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import java.util.Locale

private data class SearchResultsFilter(private val project: Project) {
    private val excludedFileExtensions = setOf(
        "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "ico", "webp", "raw",
        "indd", "ai", "eps", "pdf", "bin", "exe", "dat", "dll", "so", "class", "jar", "app", "dmg", "iso",
        "img", "docx", "pptx", "xlsx", "mp3", "wav", "flac", "mp4", "avi", "mov"
    )

    fun isExcluded(item: PsiFileSystemItem): Boolean {
        // Directories are never offered as references.
        if (item.isDirectory) return true

        // Lowercased with Locale.ROOT so "PNG" matches "png" under any default locale. A file
        // without an extension skips this check.
        val fileExtension = item.virtualFile.extension?.lowercase(Locale.ROOT)
        if (fileExtension != null && excludedFileExtensions.contains(fileExtension)) {
            return true
        }

        // A file that PSI cannot resolve counts as not binary.
        val isBinary =
            PsiManager.getInstance(project).findFile(item.virtualFile)?.fileType?.isBinary ?: false
        if (isBinary) return true

        return false
    }

    fun isNotExcluded(item: PsiFileSystemItem): Boolean {
        return !isExcluded(item)
    }
}
