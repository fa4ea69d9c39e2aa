package com.github.cyvotia.platform.utils

import com.github.cyvotia.lang.agent.lsp.VirtualFileUri
import com.intellij.openapi.project.ProjectCoreUtil
import com.intellij.openapi.project.ProjectLocator
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vcs.FileStatus
import com.intellij.openapi.vcs.FileStatusManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * Returns the URI of the virtual file.
 */
val VirtualFile.uri: String get() = VirtualFileUri.from(this).uri

/**
 * Checks whether this `VirtualFile` is an internal `IntelliJ File`.
 *
 * @return `true` if this `VirtualFile` is an IDE internal file, `false` otherwise.
 */
fun VirtualFile.isIdeFile() =
    ProjectCoreUtil.isProjectOrWorkspaceFile(this)

/**
 * Returns `true` if the VirtualFile is a Java file.
 * This is determined by checking if the file extension is "java" (case-insensitive).
 */
fun VirtualFile.isJavaFile(): Boolean {
    // A file with no extension has a null extension and gives false; "Foo.JAVA" gives true.
    return extension.equals("java", true)
}

/**
 * Find the project that this VirtualFile belongs to.
 */
fun VirtualFile.findProject() = ProjectLocator.getInstance().guessProjectForFile(this)

/**
 * Checks whether this `VirtualFile` is an git ignored file.
 *
 * @param fileStatusManager the `FileStatusManager` instance.
 * @return `true` if this `VirtualFile` is git ignored, `false` otherwise.
 */
fun VirtualFile.isGitIgnored(fileStatusManager: FileStatusManager) =
    fileStatusManager.getStatus(this) == FileStatus.IGNORED

/**
 * Checks whether this `VirtualFile` is ignored or excluded by the IDE.
 *
 * @param fileIndex the `ProjectFileIndex` instance.
 * @return `true` if this `VirtualFile` is either underIgnored or excluded, `false` otherwise.
 */
fun VirtualFile.isIdeIgnored(fileIndex: ProjectFileIndex): Boolean = listOf<(VirtualFile) -> Boolean>(
    { file -> runReadAction { fileIndex.isUnderIgnored(file) } },
    { file -> runReadAction { fileIndex.isExcluded(file) } }
).any { it(this) }

/**
 * Finds a virtual file from a URL-encoded URL string.
 * 
 * @return The VirtualFile if found, null otherwise.
 */
fun String.toVirtualFileByUrl(): VirtualFile? {
    // Exceptions propagate to the caller; toVirtualFileByUrlOrNull is the variant that turns them
    // into null.
    return try {
        val decodedUrl = URLDecoder.decode(this, StandardCharsets.UTF_8)
        // Returns null when no file is found for the decoded URL.
        VirtualFileManager.getInstance().findFileByUrl(decodedUrl)
    } catch (ex: Exception) {
        // Re-throw exceptions
        throw ex
    }
}

/**
 * Safely finds a virtual file from a URL string. Returns null if no file is found or an error occurs.
 */
fun String.toVirtualFileByUrlOrNull(): VirtualFile? = runCatching { toVirtualFileByUrl() }.getOrNull()
