package com.github.cyvotia.edit.input

import com.github.cyvotia.edit.message.EditMessageDocumentManager
import com.intellij.diff.DiffContentFactory
import com.intellij.diff.chains.SimpleDiffRequestChain
import com.intellij.diff.editor.ChainDiffVirtualFile
import com.intellij.diff.editor.DiffEditorTabFilesManager
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.diff.util.DiffUserDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.application

import java.io.File

/**
 * Service for managing document changes and diff views in the Copilot Edit module.
 */
class CopilotEditDocumentService(private val project: Project) {
    private val documentManager: FileDocumentManager = FileDocumentManager.getInstance()
    private val diffContentFactory: DiffContentFactory = DiffContentFactory.getInstance()

    /**
     * Maps virtual files to the content proposed for them by Copilot Edit.
     */
    private val fileContents = mutableMapOf<VirtualFile, String>()

    /**
     * Maps virtual files to their corresponding diff editor files
     */
    private val diffFiles = mutableMapOf<VirtualFile, VirtualFile>()

    /**
     * Maps virtual files to their document listeners
     */
    private val documentListeners = mutableMapOf<VirtualFile, DocumentListener>()

    /**
     * Callback to be notified when changes are accepted
     */
    private var onChangesAccepted: ((VirtualFile) -> Unit)? = null

    /**
     * Callback to be notified when a temporary file is removed
     */
    private var onTemporaryFileRemoved: ((VirtualFile) -> Unit)? = null

    /**
     * Callback to be notified when a new file is created
     */
    private var onNewFileCreated: ((VirtualFile) -> Unit)? = null

    private fun ensureDirectoryExists(directory: File) {
        if (!directory.exists()) {
            directory.mkdirs()
            // Refresh so the virtual file system knows the new directories before a file is
            // written under them.
            LocalFileSystem.getInstance().refreshAndFindFileByPath(directory.path)
        }
    }

    /**
     * Creates a new file with the given content
     */
    private fun createNewFile(path: String, content: String): VirtualFile? {
        File(path).writeText(content)
        // The file is written with java.io, so a refresh is needed for the virtual file system to
        // see it; null if it still cannot be found.
        return LocalFileSystem.getInstance().refreshAndFindFileByPath(path)
    }

    /**
     * Shows a diff view for the given file with the proposed changes.
     *
     * @param file The virtual file to show the diff for
     */
    fun showDiff(file: VirtualFile) {
        val editorManager = FileEditorManager.getInstance(project)

        // If we already have a diff file for this file, focus it instead of creating a new one
        diffFiles[file]?.let { existingDiff ->
            editorManager.getEditors(existingDiff).firstOrNull()?.let {
                // Reuse only while an editor is still open; a closed tab leaves a stale entry, so
                // we fall through and rebuild the diff.
                editorManager.openFile(existingDiff, true)
                return
            }
        }

        val document = documentManager.getDocumentWithReadAction(file)
        val updatedContent = fileContents[file] ?: return
        val fileType = FileTypeRegistry.getInstance().getFileTypeByFile(file)

        // A missing or empty document is shown as empty text, so the whole proposal appears as
        // added lines.
        val diffRequest = SimpleDiffRequest(
            "Copilot Edit Changes: ${file.name}",
            if (document == null || document.text == "") {
                // New file
                diffContentFactory.create(project, "", fileType)
            } else {
                // Existing file
                diffContentFactory.create(project, document, fileType)
            },
            diffContentFactory.create(project, updatedContent, fileType),
            "Original",
            "Proposed changes"
        ).apply {
            // Keeps whitespace-only differences in the proposal visible.
            putUserData(DiffUserDataKeys.DO_NOT_IGNORE_WHITESPACES, true)
            putUserData(DiffUserDataKeys.CONTEXT_ACTIONS, listOf(AcceptAllChangesAction(file, this@CopilotEditDocumentService)))
        }

        // Create a diff chain with our request and wrap it in a virtual file
        val diffChain = com.intellij.diff.chains.SimpleDiffRequestChain(diffRequest)
        val diffFile = com.intellij.diff.editor.ChainDiffVirtualFile(diffChain, "Copilot Edit Changes: ${file.name}")

        // Store the diff file for this file
        diffFiles[file] = diffFile

        // Add document listener to detect when changes are accepted
        val documentListener = object : DocumentListener {
            // Fires on every edit, but only an exact match with the proposal counts as accepted.
            // updatedContent is captured when the diff is built, so later updateFileContent calls
            // don't move this target.
            override fun documentChanged(event: DocumentEvent) {
                val currentContent = event.document.text
                if (currentContent == updatedContent) {
                    // Changes have been accepted, remove the file from tracking
                    fileContents.remove(file)
                    documentListeners.remove(file)?.let { listener ->
                        document?.removeDocumentListener(listener)
                    }
                    onChangesAccepted?.invoke(file)
                }
            }
        }
        // A listener left from a diff whose tab was closed is removed first, so only this one stays.
        cleanupListeners(file)
        document?.addDocumentListener(documentListener)
        // Store the document listener for later cleanup
        documentListeners[file] = documentListener

        DiffEditorTabFilesManager.getInstance(project).showDiffFile(diffFile, true)
    }

    /**
     * Closes the diff editor for the given file
     */
    fun closeDiffEditor(file: VirtualFile) {
        diffFiles[file]?.let { diffFile ->
            FileEditorManager.getInstance(project).closeFile(diffFile)
            diffFiles.remove(file)
        }
    }

    /**
     * Applies the changes to the document
     */
    fun acceptChanges(file: VirtualFile) {
        val document = documentManager.getDocumentWithReadAction(file)
        val updatedContent = fileContents[file] ?: return

        // Listener goes first; otherwise the setText below would match the proposed text and fire
        // onChangesAccepted a second time through the listener.
        cleanupListeners(file)

        // A LightVirtualFile is in-memory only; acceptance writes the proposal to the real path
        // stored under TEMP_FILE_PATH_KEY. Without that key nothing is applied and the diff stays
        // open.
        if (file is LightVirtualFile) {
            val targetPath = file.getUserData(EditMessageDocumentManager.TEMP_FILE_PATH_KEY) ?: return
            WriteCommandAction.runWriteCommandAction(project) {
                File(targetPath).parentFile?.let { ensureDirectoryExists(it) }
                createNewFile(targetPath, updatedContent)?.let { newFile ->
                    fileContents[newFile] = updatedContent
                    // Callback order: new file created, temp file dropped, then accepted.
                    onNewFileCreated?.invoke(newFile)
                    onTemporaryFileRemoved?.invoke(file)
                    onChangesAccepted?.invoke(newFile)
                }
            }
            // The temp entry is dropped even if the new file could not be found after writing.
            fileContents.remove(file)
            closeDiffEditor(file)
            return
        }

        WriteCommandAction.runWriteCommandAction(project) {
            document?.setText(updatedContent)
        }

        fileContents.remove(file)
        closeDiffEditor(file)
        onChangesAccepted?.invoke(file)
    }

    /**
     * Removes document listeners for the given file
     */
    private fun cleanupListeners(file: VirtualFile) {
        val document = documentManager.getDocumentWithReadAction(file)
        documentListeners.remove(file)?.let { listener ->
            document?.removeDocumentListener(listener)
        }
    }

    /**
     * Discards the proposed changes
     */
    fun discardChanges(file: VirtualFile) {
        cleanupListeners(file)

        fileContents.remove(file)
        closeDiffEditor(file)

        // If this was a temporary file, notify that it should be removed
        if (file is LightVirtualFile) {
            onTemporaryFileRemoved?.invoke(file)
        }
    }

    /**
     * Tracks the initial content of a file before Copilot Edit modifies it
     */
    fun trackFile(file: VirtualFile) {
        val document = documentManager.getDocumentWithReadAction(file) ?: return
        // Only the first snapshot is kept, so a repeat call never overwrites streamed content.
        if (!fileContents.containsKey(file)) {
            fileContents[file] = document.text
        }
    }

    /**
     * Updates the stored content for a file with new version from stream
     */
    fun updateFileContent(file: VirtualFile, newContent: String) {
        // Replaces any earlier value; a diff that is already open keeps the content it was built
        // with.
        fileContents[file] = newContent
    }

    /**
     * Checks if a file has been modified by Copilot Edit
     */
    fun hasChanges(file: VirtualFile): Boolean {
        // False when the file has no document or has no tracked content.
        val document = documentManager.getDocumentWithReadAction(file) ?: return false
        val originalContent = document.text
        val updatedContent = fileContents[file] ?: return false

        return originalContent != updatedContent
    }

    fun setOnChangesAccepted(handler: (VirtualFile) -> Unit) {
        onChangesAccepted = handler
    }

    fun setOnTemporaryFileRemoved(handler: (VirtualFile) -> Unit) {
        onTemporaryFileRemoved = handler
    }

    fun setOnNewFileCreated(handler: (VirtualFile) -> Unit) {
        onNewFileCreated = handler
    }

    /**
     * Looks up the document for the given file inside a read action
     */
    private fun FileDocumentManager.getDocumentWithReadAction(file: VirtualFile): Document? {
        // getDocument needs read access; wrapping it lets these methods run from any thread.
        return application.runReadAction(Computable<Document?> { getDocument(file) })
    }

}
