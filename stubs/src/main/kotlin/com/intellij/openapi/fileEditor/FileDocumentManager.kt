// Stand-in for the IntelliJ Platform's FileDocumentManager: one Document per file, loaded from the file's content;
// each change of the Document is written back to the file at once.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

class FileDocumentManager private constructor() {
    private val documents = ConcurrentHashMap<VirtualFile, Document>()

    fun getDocument(file: VirtualFile): Document? {
        if (file.isDirectory || !file.isValid || file.fileType.isBinary) return null
        return documents.computeIfAbsent(file) {
            DocumentImpl(String(file.contentsToByteArray())).apply {
                addDocumentListener(object : DocumentListener {
                    override fun documentChanged(event: DocumentEvent) = file.setBinaryContent(text.toByteArray())
                })
            }
        }
    }

    fun getFile(document: Document): VirtualFile? = documents.entries.firstOrNull { it.value === document }?.key

    companion object {
        private val instance = FileDocumentManager()

        @JvmStatic
        fun getInstance(): FileDocumentManager = instance
    }
}
