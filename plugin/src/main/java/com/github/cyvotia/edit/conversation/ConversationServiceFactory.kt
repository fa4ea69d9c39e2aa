/*
 * Builds a conversation service bound to a given edit session controller.
 */
package com.github.cyvotia.edit.conversation

import com.github.cyvotia.edit.session.SessionController

interface ConversationServiceFactory {
    fun create(
        editSessionController: SessionController
    ): ConversationService
}
