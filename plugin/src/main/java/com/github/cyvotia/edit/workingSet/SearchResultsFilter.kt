package com.github.cyvotia.edit.workingSet

import com.github.cyvotia.platform.utils.FileUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager

/**
 * Decides whether a file should be excluded from search results
 * (directories, binary files, files with excluded extensions, or paths
 * matching the platform's file-search exclusion patterns).
 */
internal data class SearchResultsFilter(
    private val project: Project,
) {
    private val excludedFileExtensions = setOf(
        // image formats
        "jpg",
        "jpeg",
        "png",
        "gif",
        "bmp",
        "tif",
        "tiff",
        "ico",
        "webp",
        "raw",
        // design formats
        "indd",
        "ai",
        "eps",
        "pdf",
        // binary/executable
        "bin",
        "exe",
        "dat",
        "dll",
        "so",
        "class",
        "jar",
        "app",
        "dmg",
        // disk images and office documents
        "iso",
        "img",
        "docx",
        "pptx",
        "xlsx",
        // media
        "mp3",
        "wav",
        "flac",
        "mp4",
        "avi",
        "mov",
    )

    /** Returns true when [item] should be omitted from search results. */
    fun isExcluded(item: PsiFileSystemItem): Boolean {
        // Directories are always excluded, so only plain files are offered.
        if (item.isDirectory) return true
        val vFile = item.virtualFile
        // Platform exclusion patterns and the extension list are checked before the PSI lookup
        // below, so that lookup runs only for files that pass both.
        if (FileUtil.isFileSearchExcludedFile(vFile)) return true
        item.virtualFile.extension?.let { ext ->
            if (excludedFileExtensions.contains(ext.lowercase())) return true
        }
        // A file with no PSI file or no file type counts as not excluded.
        return PsiManager.getInstance(project).findFile(item.virtualFile)?.let { it.fileType?.isBinary } ?: false
    }

    /** Returns true when [item] should be included in search results. */
    fun isNotExcluded(item: PsiFileSystemItem): Boolean = !isExcluded(item)
}
