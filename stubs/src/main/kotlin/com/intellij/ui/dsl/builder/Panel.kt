// Stand-in for the host IDE's UI DSL panel: a column of rows.
package com.intellij.ui.dsl.builder

interface Panel {
    fun row(label: String? = null, init: Row.() -> Unit): Row
}
