package com.github.cyvotia.chat.inline

import com.intellij.ui.components.JBTextArea

/**
 * The question field of inline chat; it grows with its text.
 */
class InlineChatInputComponent(@Suppress("unused") private val panel: InlineChatInputPanel) : JBTextArea() {
    init {
        lineWrap = true
        wrapStyleWord = true
        isOpaque = false
    }
}
