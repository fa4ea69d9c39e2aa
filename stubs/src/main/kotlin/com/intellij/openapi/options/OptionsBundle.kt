// Stand-in for the IntelliJ Platform's OptionsBundle: the host's settings texts; there is no such bundle here,
// so a text is its key.
package com.intellij.openapi.options

object OptionsBundle {
    @JvmStatic
    fun message(key: String, vararg params: Any): String = key
}
