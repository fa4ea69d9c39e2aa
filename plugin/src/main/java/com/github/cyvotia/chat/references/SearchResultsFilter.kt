/*
 * Decides whether a search result may be offered as a chat reference. Directories, files rejected
 * by the shared search-exclusion check, files with a listed extension and files whose type is
 * binary are all excluded.
 */
package com.github.cyvotia.chat.references

import com.github.cyvotia.platform.utils.FileUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager

internal data class SearchResultsFilter(private val project: Project) {
    private val excludedFileExtensions = setOf(
        "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "ico", "webp", "raw", // Images
        "indd", "ai", "eps", "pdf", // Art/Design
        "bin", "exe", "dat", "dll", "so", "class", "jar", "app", "dmg", "iso", "img", // Binaries
        "docx", "pptx", "xlsx", // Non-VCS files
        "mp3", "wav", "flac", "mp4", "avi", "mov" // Audio/Video
    )

    fun isExcluded(item: PsiFileSystemItem): Boolean {
        if (item.isDirectory) return true
        if (FileUtil.isFileSearchExcludedFile(item.virtualFile)) return true
        // Lowercased, so PHOTO.PNG matches png; a file with no extension never matches the set.
        val extension = item.virtualFile.extension?.lowercase()
        if (extension in excludedFileExtensions) return true
        // A file that PSI cannot resolve is not excluded here, since null == true is false.
        return PsiManager.getInstance(project).findFile(item.virtualFile)?.fileType?.isBinary == true
    }

    fun isNotExcluded(item: PsiFileSystemItem): Boolean {
        return !isExcluded(item)
    }
}
