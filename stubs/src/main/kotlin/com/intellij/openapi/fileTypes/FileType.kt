// Stand-in for the IntelliJ Platform's FileType: a kind of file, known by its extension.
package com.intellij.openapi.fileTypes

import javax.swing.Icon

interface FileType {
    val name: String
    val isBinary: Boolean
    val icon: Icon?
}
