// Stand-in for the IntelliJ Platform's CaretModel: where the caret of an editor is.
package com.intellij.openapi.editor

interface CaretModel {
    val offset: Int
}
