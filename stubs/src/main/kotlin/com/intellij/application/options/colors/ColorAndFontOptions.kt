// Stand-in for the host IDE's color settings page. This host has no editor color scheme to edit, so selecting a
// color there finds nothing and returns false.
package com.intellij.application.options.colors

import com.intellij.openapi.actionSystem.DataContext

object ColorAndFontOptions {
    @JvmStatic
    fun selectOrEditColor(context: DataContext, search: String, group: String): Boolean = false
}
