package com.github.cyvotia.ui.dsl

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.border.Border

/*
 * Cell helpers of the settings form. A cell's gaps are empty space put around its component's own
 * border.
 */

private const val GAPS = "cyvotia.gaps"
private const val OWN_BORDER = "cyvotia.border"

fun Cell<*>.gaps(init: GapsBuilder.() -> Unit) {
    val gaps = component.getClientProperty(GAPS) as? Insets ?: Insets(0, 0, 0, 0)
    GapsBuilder(gaps).init()
    setGaps(gaps)
}

fun Cell<*>.noGaps() = setGaps(Insets(0, 0, 0, 0))

fun Cell<*>.horizontalAlignFill() {
    align(AlignX.FILL)
}

/** Keeps the width or height it is not given. */
fun Cell<*>.preferredSize(width: Int = component.preferredSize.width, height: Int = component.preferredSize.height) {
    component.preferredSize = Dimension(width, height)
}

private fun Cell<*>.setGaps(gaps: Insets) {
    if (component.getClientProperty(GAPS) == null) component.putClientProperty(OWN_BORDER, component.border)
    component.putClientProperty(GAPS, gaps)
    val empty = BorderFactory.createEmptyBorder(JBUI.scale(gaps.top), JBUI.scale(gaps.left), JBUI.scale(gaps.bottom), JBUI.scale(gaps.right))
    component.border = (component.getClientProperty(OWN_BORDER) as Border?)?.let { BorderFactory.createCompoundBorder(empty, it) } ?: empty
}
