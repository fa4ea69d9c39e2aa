package com.github.cyvotia.chat.message

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.chat.rating.MessageRatingListener
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Likes or dislikes a finished answer, or takes the rating back on a second click: the rating is
 * stored with the answer's turn and sent to the language server.
 */
class RateMessageAction(private val messageComponent: CopilotMessageComponent, private val rating: ChatMessageRating) :
    AnAction(if (rating == ChatMessageRating.LIKED) "Helpful" else "Unhelpful", "Rate this response", icons(rating)[0]) {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        val message = messageComponent.chatMessage
        message.rating = if (message.rating == rating) ChatMessageRating.UNRATED else rating
        MessageRatingListener.onRating(message)
        messageComponent.conversationService.rateChatMessage(message)
        messageComponent.updateActions()
    }

    override fun update(e: AnActionEvent) {
        val message = messageComponent.chatMessage
        e.presentation.isEnabledAndVisible = message.turnId != null && message.content.isNotEmpty() && message.status.isOk
        // Plain while unrated, selected when it is this rating, dimmed when it is the other one.
        e.presentation.icon = icons(rating)[if (message.rating == ChatMessageRating.UNRATED) 0 else if (message.rating == rating) 1 else 2]
    }

    private companion object {
        fun icons(rating: ChatMessageRating) =
            if (rating == ChatMessageRating.LIKED) listOf(CopilotIcons.Like, CopilotIcons.LikeSelected, CopilotIcons.LikeDimmed)
            else listOf(CopilotIcons.Dislike, CopilotIcons.DislikeSelected, CopilotIcons.DislikeDimmed)
    }
}
