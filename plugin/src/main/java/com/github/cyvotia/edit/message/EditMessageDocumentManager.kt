package com.github.cyvotia.edit.message

import com.github.cyvotia.edit.session.SessionController
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.testFramework.LightVirtualFile
import java.net.URI
import java.nio.file.Paths

/**
 * Utility that ensures the [VirtualFile] for a file URI is present in the edit
 * session’s working set.  If a real VFS file cannot be located, a temporary
 * [LightVirtualFile] is created so that the file can still be tracked within
 * the session.
 */
class EditMessageDocumentManager(private val sessionController: SessionController) {
    private val fileManager: VirtualFileManager = VirtualFileManager.getInstance()

    fun addDocumentEdit(fileUri: String, newContent: String) {
        // A URL the VFS cannot resolve still yields a file, so the session always receives an item
        // to track.
        val file = fileManager.findFileByUrl(fileUri) ?: createTemporaryFile(fileUri)

        // Register the file within the current edit session and record its new content.
        sessionController.addWorkingSetItem(file)
        sessionController.markWorkingSetItemUpdated(file, newContent)
    }

    private fun createTemporaryFile(fileUri: String): VirtualFile {
        // Accept both URIs and plain file paths
        val path = try {
            // URI.create rejects strings that are not valid URIs, and Paths.get(URI) rejects
            // non-file schemes, so either failure falls back to treating the text as a path.
            Paths.get(URI.create(fileUri))
        } catch (e: Exception) {
            Paths.get(fileUri)
        }

        // The light file carries only the file name; the full path is kept under
        // TEMP_FILE_PATH_KEY.
        return LightVirtualFile(path.fileName.toString()).apply {
            putUserData(TEMP_FILE_PATH_KEY, path.toString())
        }
    }

    companion object {
        val TEMP_FILE_PATH_KEY = Key<String>("TEMP_FILE_PATH_KEY")
    }
}
