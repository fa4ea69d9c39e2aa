// Stand-in for the host IDE's DocumentContent: a side of a diff that shows a Document.
package com.intellij.diff.contents

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileTypes.FileType

class DocumentContent(val document: Document, override val contentType: FileType?) : DiffContent
