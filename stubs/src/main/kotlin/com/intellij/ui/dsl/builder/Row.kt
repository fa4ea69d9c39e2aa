// Stand-in for the host IDE's UI DSL row: components laid out left to right.
package com.intellij.ui.dsl.builder

import javax.swing.JComponent

interface Row {
    fun <T : JComponent> cell(component: T): Cell<T>
}
