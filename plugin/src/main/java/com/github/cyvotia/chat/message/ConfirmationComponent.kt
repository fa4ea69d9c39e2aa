package com.github.cyvotia.chat.message

import com.github.cyvotia.chat.conversation.agent.rpc.ConfirmationRequest
import com.github.cyvotia.chat.conversation.agent.rpc.ConfirmationResponse
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * An agent's request to confirm before it goes on, with Accept and Dismiss; the choice is handed
 * to [onChoice], to go with the next question, and shown in place of the buttons.
 */
class ConfirmationComponent(request: ConfirmationRequest, onChoice: (ConfirmationResponse) -> Unit) :
    NotificationComponent("${request.title} ${request.message}", NotificationType.INFO) {
    private val choices = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply { isOpaque = false }

    init {
        listOf("Accept" to "accepted", "Dismiss" to "dismissed").forEach { (text, state) ->
            choices.add(JButton(text).apply {
                addActionListener {
                    onChoice(ConfirmationResponse(request.agentSlug, state))
                    choices.removeAll()
                    choices.add(JLabel("${state.replaceFirstChar(Char::titlecase)}, sent with your next question"))
                    choices.revalidate()
                    choices.repaint()
                }
            })
        }
        add(choices, BorderLayout.SOUTH)
    }
}
