// Stand-in for the IntelliJ Platform's FileDocumentManager: one Document per file, loaded from the file's content;
// each change of the Document is written back to the file at once, and a file changed on disk since is loaded
// again when its Document is asked for (unless it holds the Document's text).
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.vfs.LocalVirtualFile
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FileDocumentManager private constructor() {
    private val documents = ConcurrentHashMap<VirtualFile, Document>()
    private val stamps = ConcurrentHashMap<VirtualFile, Long>()

    fun getDocument(file: VirtualFile): Document? {
        if (file.isDirectory || !file.isValid || file.fileType.isBinary) return null
        val document = documents.computeIfAbsent(file) {
            stamps[file] = stamp(file)
            DocumentImpl(String(file.contentsToByteArray())).apply {
                addDocumentListener(object : DocumentListener {
                    override fun documentChanged(event: DocumentEvent) {
                        if (stamps[file] == stamp(file)) {
                            file.setBinaryContent(text.toByteArray())
                            stamps[file] = stamp(file)
                        }
                    }
                })
            }
        }
        if (stamps[file] != stamp(file)) {
            stamps.remove(file)
            // The Document's own write may be under way on another thread: the same text is not set again.
            String(file.contentsToByteArray()).takeIf { it != document.text }?.let(document::setText)
            stamps[file] = stamp(file)
        }
        return document
    }

    private fun stamp(file: VirtualFile): Long = if (file is LocalVirtualFile) File(file.path).lastModified() else 0

    companion object {
        private val instance = FileDocumentManager()

        @JvmStatic
        fun getInstance(): FileDocumentManager = instance
    }
}
