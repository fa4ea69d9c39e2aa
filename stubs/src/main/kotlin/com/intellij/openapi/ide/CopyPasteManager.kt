// Stand-in for the IntelliJ Platform's CopyPasteManager: the system clipboard, or one of this process without a
// display (where AWT has no system clipboard).
package com.intellij.openapi.ide

import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.datatransfer.Clipboard
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable

class CopyPasteManager private constructor() {
    private val clipboard: Clipboard by lazy {
        if (GraphicsEnvironment.isHeadless()) Clipboard("stand-in") else Toolkit.getDefaultToolkit().systemClipboard
    }

    fun setContents(content: Transferable) = clipboard.setContents(content, null)

    @Suppress("UNCHECKED_CAST")
    fun <T> getContents(flavor: DataFlavor): T? = clipboard.getContents(null)?.takeIf { it.isDataFlavorSupported(flavor) }?.getTransferData(flavor) as T?

    companion object {
        private val instance = CopyPasteManager()

        @JvmStatic
        fun getInstance(): CopyPasteManager = instance
    }
}
