package com.github.cyvotia.platform.utils

import com.github.cyvotia.edit.message.EditMessageDocumentManager.Companion.TEMP_FILE_PATH_KEY
import com.intellij.icons.AllIcons
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.testFramework.LightVirtualFile
import java.io.File
import javax.swing.Icon

@Suppress("UnstableApiUsage")
internal object FileUtil {

    /** Normalize path separators to the platform's separator and lowercase the path. */
    private fun normalizePath(path: String): String {
        // Lowercasing makes later comparisons case-insensitive on every platform, e.g.
        // "C:/Src/A.kt" becomes "c:\src\a.kt" on Windows.
        return if (SystemInfoRt.isWindows) path.replace('/', '\\').lowercase()
        else path.replace('\\', '/').lowercase()
    }

    /** Get full path of the file in standard format (see [normalizePath]). */
    fun getFullPath(file: VirtualFile): String? {
        // A LightVirtualFile without TEMP_FILE_PATH_KEY gives null.
        return if (file is LightVirtualFile) {
            // See the comment in getRelativePath
            file.getUserData(TEMP_FILE_PATH_KEY)?.let(::normalizePath)
        } else {
            normalizePath(file.presentableUrl)
        }
    }

    /** Get file path relative to project base directory in standard format  (see [normalizePath]). */
    fun getRelativePath(file: VirtualFile): String? {
        if (file is LightVirtualFile) {
            // Temporary in-memory copies of files keep the path of the temp copy under TEMP_FILE_PATH_KEY.
            file.getUserData(TEMP_FILE_PATH_KEY)?.also { path ->
                val projectPath = file.findProject()?.basePath?.let(::normalizePath)
                // The prefix test uses normalized paths, but the cut is made on the raw path, so
                // the result keeps its original case and separators. Project "/home/u/proj" and
                // path "/home/u/proj/src/A.kt" give "src/A.kt"; "/home/u/proj2/A.kt" is outside it.
                return if (projectPath != null && normalizePath(path).startsWith(projectPath + File.separator)) {
                    return path.substring(projectPath.length).removePrefix("/").removePrefix("\\")
                } else {
                    // A temp path outside the project is returned whole, in normalized form.
                    normalizePath(path)
                }
            }
        }
        // Without a project or base directory, the presentable URL comes back as is, not
        // normalized.
        val project = file.findProject() ?: return file.presentableUrl
        val projectDir =
            project.basePath?.let(::File)
                ?.let { VfsUtil.findFileByIoFile(it, true) } ?: return file.presentableUrl
        val relativePath = VfsUtil.getRelativePath(file, projectDir)

        // A null or empty relative path falls back to the normalized full path.
        return if (!relativePath.isNullOrEmpty()) {
            normalizePath(relativePath)
        } else {
            normalizePath(file.presentableUrl)
        }
    }

    /**
     * Get icon for a file, falling back to filename-based detection if VirtualFile is not available or fails.
     *
     * @param project The project context.
     * @param virtualFile The VirtualFile (can be null or invalid).
     * @param filename The filename (used for fallback icon detection).
     * @return The icon for the file.
     */
    fun getFileIcon(project: Project, virtualFile: com.intellij.openapi.vfs.VirtualFile? = null, filename: String): javax.swing.Icon {
        // Try to get icon from VirtualFile first
        if (virtualFile != null) {
            // A PSI or file type lookup that throws is treated like a missing icon, so the
            // extension lookup still runs.
            val icon = try {
                PsiManager.getInstance(project).findFile(virtualFile)?.getIcon(0)
                    ?: virtualFile.fileType.icon
            } catch (_: Exception) {
                null
            }
            if (icon != null) {
                return icon
            }
        }
        
        // Fallback: get icon by filename without reading file content
        val extension = filename.substringAfterLast('.', "")
        val type = FileTypeManager.getInstance().getFileTypeByExtension(extension)
        // The generic icon is used when the file type has none.
        return type.icon ?: AllIcons.FileTypes.Any_type
    }

    fun openFileOrShowDiff(
        project: Project,
        file: com.intellij.openapi.vfs.VirtualFile,
        hasChanges: Boolean,
        showDiff: () -> Unit
    ) {
        if (hasChanges) {
            showDiff()
        } else {
            FileEditorManager.getInstance(project).openFile(file, true)
        }
    }

    /**
     * Find a VirtualFile in a working set by filename.
     * Checks both the file name and the TEMP_FILE_PATH_KEY for LightVirtualFile instances.
     *
     * @param workingSetFiles The list of files in the agent working set.
     * @param filename The filename to search for.
     * @return The matching VirtualFile, or null if not found.
     */
    fun findFileInWorkingSet(workingSetFiles: List<com.intellij.openapi.vfs.VirtualFile>, filename: String): com.intellij.openapi.vfs.VirtualFile? {
        // The first match in list order wins; temp paths match by suffix, not by exact name.
        return workingSetFiles.firstOrNull { workingSetFile ->
            workingSetFile.name == filename ||
                (workingSetFile as? LightVirtualFile)?.getUserData(TEMP_FILE_PATH_KEY)?.endsWith(filename) == true
        }
    }

    /**
     * Open a file from a URI in the specified project.
     * @param project The project context.
     * @param uri The file URI to open.
     * @return true if the file was successfully opened, false otherwise.
     */
    fun openFileFromUri(project: Project, uri: String): Boolean {
        return try {
            // Gives true once the file is found, whatever openFile returns. Any exception,
            // including one from URL decoding, gives false.
            uri.toVirtualFileByUrl()?.let { virtualFile ->
                FileEditorManager.getInstance(project).openFile(virtualFile, true)
                true
            } ?: false
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Check if a file is excluded from file search.
     * Excluded files include: DIFF file type, read-only files, and mock:// URLs.
     *
     * @param file The VirtualFile to check.
     * @return true if the file should be excluded from search.
     */
    fun isFileSearchExcludedFile(file: com.intellij.openapi.vfs.VirtualFile): Boolean =
        file.fileType.name == "DIFF" ||
        !file.isWritable ||
        file.url.startsWith("mock://")

}
