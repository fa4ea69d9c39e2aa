package com.github.cyvotia.chat.session

import com.github.cyvotia.chat.conversation.ConversationProgressHandler
import com.github.cyvotia.chat.conversation.agent.rpc.message.ConversationProgressValue
import com.github.cyvotia.chat.message.ChatFollowUp

/**
 * Offers the follow-up question the assistant suggests at the end of an answer.
 */
class FollowUpProgressHandler(private val controller: ChatSessionController) : ConversationProgressHandler() {
    override fun onComplete(value: ConversationProgressValue) {
        val followUps = listOfNotNull(value.followUp?.let { ChatFollowUp(it.message, it.id, it.type) })
        controller.component.chatSessionComponent.updateFollowUps(followUps)
    }
}
