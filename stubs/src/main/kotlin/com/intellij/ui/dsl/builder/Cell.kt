// Stand-in for the host IDE's UI DSL cell: one component of a row.
package com.intellij.ui.dsl.builder

import javax.swing.JComponent

interface Cell<out T : JComponent> {
    val component: T
    fun applyToComponent(task: T.() -> Unit): Cell<T>
    fun align(align: AlignX): Cell<T>
}
