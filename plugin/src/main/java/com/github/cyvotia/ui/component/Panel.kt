/*
 * panelBuilder passes the init block to the UI DSL panel function and returns its DialogPanel.
 */
package com.github.cyvotia.ui.component

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.panel

object Panel {
    fun panelBuilder(init: com.intellij.ui.dsl.builder.Panel.() -> Unit): DialogPanel = panel(init)
}
