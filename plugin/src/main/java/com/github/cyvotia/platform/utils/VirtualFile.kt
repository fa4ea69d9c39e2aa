package com.github.cyvotia.platform.utils

import com.github.cyvotia.lang.agent.lsp.VirtualFileUri
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectCoreUtil
import com.intellij.openapi.project.ProjectLocator
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vcs.FileStatus
import com.intellij.openapi.vcs.FileStatusManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

internal fun VirtualFile.getUri(): String =
    VirtualFileUri.from(this).uri

internal val VirtualFile.isIdeFile: Boolean
    get() {
        return ProjectCoreUtil.isProjectOrWorkspaceFile(this)
    }

internal val VirtualFile.isJavaFile: Boolean
    get() {
        return extension.equals("java", ignoreCase = true)
    }

internal val VirtualFile.isClassFile: Boolean
    get() {
        return extension.equals("class", ignoreCase = true)
    }

internal fun VirtualFile.findProject(): Project? {
    // Null when no open project can be guessed for the file.
    return ProjectLocator.getInstance().guessProjectForFile(this)
}

internal fun VirtualFile.isGitIgnored(fileStatusManager: FileStatusManager): Boolean =
    fileStatusManager.getStatus(this) == FileStatus.IGNORED

/**
 * Uses short-circuiting any, so isExcluded runs only when isUnderIgnored is false. Each check
 * takes its own read action, so the lock is not held across both.
 */
internal fun VirtualFile.isIdeIgnored(fileIndex: ProjectFileIndex): Boolean {
    // Each condition runs in its own read action
    val isIgnoredConditions = listOf<(VirtualFile) -> Boolean>(
        { runReadAction { fileIndex.isUnderIgnored(it) } },
        { runReadAction { fileIndex.isExcluded(it) } },
    )
    return isIgnoredConditions.any { isIgnoredCondition -> isIgnoredCondition(this) }
}

/**
 * Find VirtualFile by URL string.
 * @receiver The URL to search for.
 * @return The VirtualFile if found, null otherwise.
 */
internal fun String.toVirtualFileByUrl(): VirtualFile? {
    return try {
        // The URL is percent-decoded first: "%20" becomes a space, a "+" stays a plus (it is part of
        // a path, not of a form), and a malformed escape throws IllegalArgumentException.
        VirtualFileManager.getInstance().findFileByUrl(URLDecoder.decode(replace("+", "%2B"), StandardCharsets.UTF_8))
    } catch (ex: Exception) {
        throw ex
    }
}

/**
 * Any Throwable, including one from decoding, becomes null.
 */
internal fun String.toVirtualFileByUrlOrNull(): VirtualFile? {
    return try {
        toVirtualFileByUrl()
    } catch (_: Throwable) { null }
}
