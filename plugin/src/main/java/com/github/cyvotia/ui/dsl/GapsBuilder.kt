package com.github.cyvotia.ui.dsl

import java.awt.Insets

/**
 * Sets the top or left gap of a cell to a small, medium or large size, the top one plus an offset.
 */
class GapsBuilder(private val gaps: Insets) {
    fun small(init: Side.() -> Unit) = Side(4).init()

    fun medium(init: Side.() -> Unit) = Side(8).init()

    fun large(init: Side.() -> Unit) = Side(16).init()

    inner class Side(private val size: Int) {
        fun top(offset: Int = 0) {
            gaps.top = size + offset
        }

        fun left() {
            gaps.left = size
        }
    }
}
