package com.github.cyvotia.ui.dsl

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColorPanel
import com.intellij.ui.JBColor
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.awt.Font
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import kotlin.reflect.KMutableProperty0

/*
 * Row helpers of the settings form: each puts one component in a cell of the row and runs [init] on
 * that cell.
 */

fun <T : JComponent> Row.cell(component: T, init: Cell<T>.() -> Unit): Cell<T> = cell(component).apply(init)

/** A bold title over a line. */
fun Row.titledSeparator(text: String, init: Cell<*>.() -> Unit) = cell(JLabel(text).apply {
    font = font.deriveFont(Font.BOLD)
    border = BorderFactory.createMatteBorder(0, 0, 1, 0, JBColor.GRAY)
}, init)

/** A link that opens [url] in the browser, or runs [action]. */
fun Row.link(text: String, url: String? = null, action: (() -> Unit)? = null, init: Cell<*>.() -> Unit) =
    cell(ActionLink(text) { url?.let(BrowserUtil::browse); action?.invoke() }, init)

fun Row.label(text: String, init: Cell<JLabel>.() -> Unit) = cell(JLabel(text), init)

fun <T> Row.dropdown(items: List<T>, init: Cell<ComboBox<T>>.() -> Unit) =
    cell(ComboBox<T>().apply { items.forEach(::addItem) }, init)

/** A note in the secondary text color. */
fun Row.description(text: String, init: Cell<*>.() -> Unit) = cell(JLabel(text).apply { foreground = JBColor.GRAY }, init)

/** A check box that shows [property] and sets it when ticked or cleared; it gives the check box. */
fun Row.checkBox(text: String, property: KMutableProperty0<Boolean>, init: Cell<JBCheckBox>.() -> Unit): JBCheckBox =
    cell(JBCheckBox(text, property.get()).apply { addItemListener { property.set(isSelected) } }, init).component

fun Row.colorPicker(init: Cell<ColorPanel>.() -> Unit) = cell(ColorPanel(), init)

/** A labelled text field that shows [property] and sets it as it is edited. */
fun Row.textField(label: String, property: KMutableProperty0<String>, init: Cell<*>.() -> Unit) {
    val field = JBTextField().apply {
        text = property.get()
        columns = 30
        document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = property.set(text)
            override fun removeUpdate(e: DocumentEvent) = property.set(text)
            override fun changedUpdate(e: DocumentEvent) = property.set(text)
        })
    }
    cell(JPanel().apply { add(JLabel(label)); add(field) }, init)
}
