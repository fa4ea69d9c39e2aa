package com.github.cyvotia.chat.message

import com.github.cyvotia.chat.session.ChatSessionController
import com.intellij.ui.components.JBScrollPane
import javax.swing.Timer

/**
 * Keeps the newest part of an answer in view while it streams in.
 */
class MessagePanelScrollWorker(
    private val controller: ChatSessionController,
    private val scrollPane: JBScrollPane,
) {
    fun start(): Timer = Timer(TICK_MILLIS) {
        if (!controller.isUnlocked(controller.session)) {
            scrollPane.verticalScrollBar.let { it.value = it.maximum }
        }
    }.apply { start() }

    private companion object {
        const val TICK_MILLIS = 100
    }
}
