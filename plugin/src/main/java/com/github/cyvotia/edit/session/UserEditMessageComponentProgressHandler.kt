/*
 * Progress handler bound to one user message. When a turn begins, it stores the result's edit turn
 * id on that message, and every other callback keeps the base handler's behaviour.
 */
package com.github.cyvotia.edit.session

import com.github.cyvotia.edit.conversation.ConversationProgressHandler
import com.github.cyvotia.edit.conversation.agent.rpc.message.CopilotEditsConversationResultItem
import com.github.cyvotia.edit.message.EditMessage
import com.intellij.openapi.Disposable

class UserEditMessageComponentProgressHandler(private val message: EditMessage) : ConversationProgressHandler() {
    override fun onBegin(resultItem: CopilotEditsConversationResultItem, disposable: Disposable) {
        message.turnId = resultItem.editTurnId
    }
}
