// Stand-in for the host IDE's DiffContentFactory: diff sides over a document or over text.
package com.intellij.diff

import com.intellij.diff.contents.DocumentContent
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.DocumentImpl
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project

class DiffContentFactory private constructor() {
    fun create(project: Project?, document: Document, type: FileType?) = DocumentContent(document, type)

    fun create(project: Project?, text: String, type: FileType?) = DocumentContent(DocumentImpl(text), type)

    companion object {
        private val instance = DiffContentFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
