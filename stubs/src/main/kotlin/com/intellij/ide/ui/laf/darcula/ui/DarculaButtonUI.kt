// Stand-in for the host IDE's DarculaButtonUI: only the client property key that marks a default-styled button.
package com.intellij.ide.ui.laf.darcula.ui

object DarculaButtonUI {
    @JvmField
    val DEFAULT_STYLE_KEY: Any = "JButton.isDefault"
}
