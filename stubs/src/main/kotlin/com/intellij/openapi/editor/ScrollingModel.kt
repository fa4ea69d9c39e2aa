// Stand-in for the IntelliJ Platform's ScrollingModel: which part of an editor's text area is in view.
package com.intellij.openapi.editor

import java.awt.Rectangle

interface ScrollingModel {
    val visibleArea: Rectangle
}
