// Stand-in for the IntelliJ Platform's LangDataKeys: the file keys, the same as in CommonDataKeys.
package com.intellij.openapi.actionSystem

object LangDataKeys {
    @JvmField val VIRTUAL_FILE = CommonDataKeys.VIRTUAL_FILE
    @JvmField val VIRTUAL_FILE_ARRAY = CommonDataKeys.VIRTUAL_FILE_ARRAY
}
