package com.github.cyvotia.chat.utils

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

/**
 * Puts the text on the system clipboard.
 */
fun copyToClipBoard(text: String) {
    Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
}
