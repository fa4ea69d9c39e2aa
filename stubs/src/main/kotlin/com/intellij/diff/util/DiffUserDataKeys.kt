// Stand-in for the host IDE's DiffUserDataKeys: options a DiffRequest carries.
package com.intellij.diff.util

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.Key

object DiffUserDataKeys {
    @JvmField val DO_NOT_IGNORE_WHITESPACES = Key<Boolean>("Diff.DoNotIgnoreWhitespaces")
    @JvmField val CONTEXT_ACTIONS = Key<List<AnAction>>("Diff.ContextActions")
}
