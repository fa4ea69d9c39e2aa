/*
 * Stateless singleton factory that constructs a new agent-backed conversation service for the
 * session controller on each create call.
 */
package com.github.cyvotia.edit.conversation

import com.github.cyvotia.edit.conversation.agent.CopilotAgentConversationService
import com.github.cyvotia.edit.session.SessionController

object CopilotConversationServiceFactory : ConversationServiceFactory {
    override fun create(editSessionController: SessionController): ConversationService =
        CopilotAgentConversationService(editSessionController)
}
