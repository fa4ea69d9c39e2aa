package com.github.cyvotia.edit.input

import com.intellij.diff.DiffContentFactory
import com.intellij.diff.DiffDialogHints
import com.intellij.diff.DiffManager
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.diff.util.DiffUserDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class CopilotEditDocumentService(private val project: Project) {
    private val documentManager: FileDocumentManager = FileDocumentManager.getInstance()
    private val diffContentFactory: DiffContentFactory = DiffContentFactory.getInstance()
    /**
     * Holds the proposed text for each tracked file. An entry is removed on accept or discard.
     */
    private val fileContents: MutableMap<VirtualFile, String> = mutableMapOf()
    private var onChangesAccepted: ((VirtualFile) -> Unit)? = null

    fun showDiff(file: VirtualFile) {
        val document = documentManager.getDocument(file) ?: return
        // Without a proposal for this file there is nothing to compare, so no diff opens.
        val newContent = fileContents[file] ?: return

        val fileType = FileTypeRegistry.getInstance().getFileTypeByFile(file)
        val contents = diffContentFactory
        val diffRequest = SimpleDiffRequest(
            "Copilot Edit Changes: ${file.name}",
            contents.create(project, document, fileType),
            contents.create(project, newContent, fileType),
            "Original",
            "Proposed changes"
        ).apply {
            // Whitespace-only proposals still show up as differences.
            putUserData(DiffUserDataKeys.DO_NOT_IGNORE_WHITESPACES, true)
            // Puts an Accept all button in the diff viewer's toolbar, bound to this file.
            putUserData(DiffUserDataKeys.CONTEXT_ACTIONS, listOf(
                AcceptAllChangesAction(file, this@CopilotEditDocumentService)
            ))
        }
        DiffManager.getInstance().showDiff(project, diffRequest, DiffDialogHints.FRAME)
    }

    fun acceptChanges(file: VirtualFile) {
        val document = documentManager.getDocument(file) ?: return
        val newContent = fileContents[file] ?: return

        // Replacing the document text must run inside a write command; this also records it as one
        // undoable step.
        WriteCommandAction.runWriteCommandAction(project) {
            document.setText(newContent)
        }

        // Removed after writing, so hasChanges turns false and a repeated accept does nothing.
        fileContents.remove(file)

        // The callback fires only after text was actually replaced. A missing document or proposal
        // returns earlier without calling it.
        onChangesAccepted?.invoke(file)
    }

    fun discardChanges(file: VirtualFile) {
        fileContents.remove(file)
    }

    fun trackFile(file: VirtualFile) {
        val document = documentManager.getDocument(file) ?: return
        // An existing proposal is kept, so tracking again never overwrites text set by
        // updateFileContent.
        if (!fileContents.containsKey(file)) {
            fileContents[file] = document.text
        }
    }

    fun updateFileContent(file: VirtualFile, newContent: String) {
        fileContents[file] = newContent
    }

    fun hasChanges(file: VirtualFile): Boolean {
        val document = documentManager.getDocument(file) ?: return false
        val currentContent = document.text
        val newContent = fileContents[file] ?: return false
        return currentContent != newContent
    }

    /**
     * Only one handler is kept; a later call replaces the earlier one.
     */
    fun setOnChangesAccepted(handler: (VirtualFile) -> Unit) {
        onChangesAccepted = handler
    }
}
