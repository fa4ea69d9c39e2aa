// Stand-in for the IntelliJ Platform's TextAttributes: how text is drawn (here its foreground colour).
package com.intellij.openapi.editor.markup

import java.awt.Color

class TextAttributes(var foregroundColor: Color? = null) : Cloneable {
    public override fun clone(): TextAttributes = TextAttributes(foregroundColor)
}
