package com.github.cyvotia.chat.inline

import com.intellij.openapi.actionSystem.ActionManager

/**
 * Offers inline chat at the caret as an action of its own, which a shortcut can be bound to.
 */
class InlineChatIntention {
    companion object {
        const val ACTION_ID = "copilot.inlineChat.open"

        fun register() {
            val actionManager = ActionManager.getInstance()
            if (actionManager.getAction(ACTION_ID) == null) actionManager.registerAction(ACTION_ID, OpenInlineChatAction())
        }
    }
}
