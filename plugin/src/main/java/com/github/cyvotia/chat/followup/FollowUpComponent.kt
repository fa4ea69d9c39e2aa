package com.github.cyvotia.chat.followup

import com.github.cyvotia.chat.message.ChatFollowUp
import com.intellij.ui.components.ActionLink

/**
 * A follow-up question as a link; clicking it asks the question.
 */
class FollowUpComponent(followUp: ChatFollowUp, onClick: () -> Unit) : ActionLink(followUp.message, { onClick() })
