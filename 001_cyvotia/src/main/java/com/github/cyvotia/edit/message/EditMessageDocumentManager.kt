package com.github.cyvotia.edit.message

import com.github.cyvotia.edit.input.CopilotEditInputWorkingSetViewModel
import com.intellij.openapi.vfs.VirtualFileManager

class EditMessageDocumentManager(private val workingSetViewModel: CopilotEditInputWorkingSetViewModel) {

  private val fileManager = VirtualFileManager.getInstance()

  /**
   * The content is stored on the message even when the URL matches no virtual file; only the
   * working-set update is skipped then.
   */
  fun addDocumentEdit(editMessage: EditMessage, fileUri: String, newContent: String) {
    editMessage.editedDocuments[fileUri] = newContent
    val globalFile = fileManager.findFileByUrl(fileUri) ?: return
    workingSetViewModel.markItemUpdated(globalFile, newContent)
  }

}
