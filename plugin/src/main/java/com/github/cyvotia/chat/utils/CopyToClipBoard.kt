package com.github.cyvotia.chat.utils

import com.intellij.openapi.ide.CopyPasteManager
import java.awt.datatransfer.StringSelection

/**
 * Puts the text on the clipboard.
 */
fun copyToClipBoard(text: String) {
    CopyPasteManager.getInstance().setContents(StringSelection(text))
}
