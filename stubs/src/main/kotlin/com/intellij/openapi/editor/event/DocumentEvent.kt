// Stand-in for the IntelliJ Platform's DocumentEvent: a change of a Document.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document

class DocumentEvent(val document: Document)
