// Stand-in for the host IDE's InlineCompletionInsertEnvironment: where a suggestion was inserted, with its variant's data.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.UserDataHolderBase

class InlineCompletionInsertEnvironment(val editor: Editor, val insertedRange: IntRange, val data: UserDataHolderBase)
