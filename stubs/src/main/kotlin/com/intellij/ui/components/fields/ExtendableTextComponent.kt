// Stand-in for the host IDE's ExtendableTextComponent: icons shown inside a text field.
package com.intellij.ui.components.fields

import javax.swing.Icon

interface ExtendableTextComponent {
    interface Extension {
        fun getIcon(hovered: Boolean): Icon
        fun isIconBeforeText(): Boolean = false
    }

    fun addExtension(extension: Extension)
}
