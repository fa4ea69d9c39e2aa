// Stand-in for the host IDE's UI DSL entry point: builds a DialogPanel whose rows stack top to bottom. FILL lays its row out as one grid row.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import java.awt.Component
import java.awt.FlowLayout
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

fun panel(init: Panel.() -> Unit): DialogPanel {
    val result = DialogPanel(java.awt.BorderLayout())
    val column = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS); isOpaque = false }
    object : Panel {
        override fun row(label: String?, init: Row.() -> Unit): Row {
            val line = JPanel(FlowLayout(FlowLayout.LEFT, 4, 2)).apply { isOpaque = false; alignmentX = Component.LEFT_ALIGNMENT }
            if (label != null) line.add(JLabel(label))
            column.add(line)
            return object : Row {
                override fun <T : JComponent> cell(component: T): Cell<T> {
                    line.add(component)
                    return object : Cell<T> {
                        override val component = component
                        override fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }
                        // Any align call turns the whole row into a one-row grid of equal widths,
                        // where the host IDE stretches only that cell.
                        override fun align(align: AlignX): Cell<T> = apply { line.layout = java.awt.GridLayout(1, 0) }
                    }
                }
            }.apply(init)
        }
    }.init()
    result.add(column, java.awt.BorderLayout.NORTH)
    return result
}
