// Stand-in for the host IDE's HTMLEditorKitBuilder: builds an HTMLEditorKit with view factory extensions.
package com.intellij.util.ui

import javax.swing.text.ViewFactory
import javax.swing.text.html.HTMLEditorKit

class HTMLEditorKitBuilder {
    private var extensions: List<ExtendableHTMLViewFactory.Extension> = emptyList()

    fun withViewFactoryExtensions(vararg extensions: ExtendableHTMLViewFactory.Extension): HTMLEditorKitBuilder =
        apply { this.extensions = extensions.toList() }

    fun build(): HTMLEditorKit {
        val factory = ExtendableHTMLViewFactory(extensions)
        return object : HTMLEditorKit() {
            override fun getViewFactory(): ViewFactory = factory
        }
    }
}
