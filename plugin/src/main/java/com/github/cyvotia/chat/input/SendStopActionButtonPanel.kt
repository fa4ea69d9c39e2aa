package com.github.cyvotia.chat.input

import com.github.cyvotia.CopilotIcons
import java.awt.CardLayout
import javax.swing.JButton
import javax.swing.JPanel

/**
 * The send button, which the stop button replaces while an answer comes in.
 */
class SendStopActionButtonPanel(send: () -> Unit, stop: () -> Unit) : JPanel(CardLayout()) {
    private val sendButton = JButton("Send").apply { addActionListener { send() } }
    private val stopButton = JButton(CopilotIcons.Stop).apply {
        toolTipText = "Stop"
        addActionListener { stop() }
    }

    init {
        isOpaque = false
        add(sendButton, SEND)
        add(stopButton, STOP)
        showSendButton { false }
    }

    /** Shows the send button, enabled when [isEnabled] says so. */
    fun showSendButton(isEnabled: () -> Boolean) {
        sendButton.isEnabled = isEnabled()
        (layout as CardLayout).show(this, SEND)
    }

    fun showStopButton() {
        (layout as CardLayout).show(this, STOP)
    }

    private companion object {
        const val SEND = "send"
        const val STOP = "stop"
    }
}
