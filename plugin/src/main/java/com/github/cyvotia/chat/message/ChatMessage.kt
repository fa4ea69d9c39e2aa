/*
 * Represents one chat entry, whether from a user, the assistant or the system, as a mutable record
 * that later updates fill in through its var fields (content, error details, rating, diff, turn
 * id, status, confirmation state, model). Collection fields such as annotations, steps and
 * notifications are appended to in place. The companion's welcomeMessage factory builds the
 * greeting entry as an HTML body string plus a Swing panel. That panel holds a feedback button
 * that asks for confirmation before opening the browser.
 */
package com.github.cyvotia.chat.message

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.chat.agent.RemoteAgent
import com.github.cyvotia.chat.conversation.agent.rpc.ChatAnnotation
import com.github.cyvotia.chat.conversation.agent.rpc.ChatNotification
import com.github.cyvotia.chat.conversation.agent.rpc.ConfirmationRequest
import com.github.cyvotia.chat.conversation.agent.rpc.ConfirmationResponse
import com.github.cyvotia.chat.conversation.agent.rpc.message.Step
import com.github.cyvotia.chat.message.codeblock.diff.DocumentDiff
import com.github.cyvotia.chat.message.references.ChatReference
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.chat.user.Users
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.ui.MessageDialogBuilder
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.html.b
import kotlinx.html.body
import kotlinx.html.p
import kotlinx.html.stream.createHTML
import java.awt.FlowLayout
import java.net.URI
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JPanel

/**
 * Default values are evaluated per construction, so each instance gets its own lists and map. The
 * generated copy is shallow, so a copy shares those mutable collections with the instance it came
 * from.
 */
data class ChatMessage(
    val type: ChatMessageType,
    val user: GitHubUser? = null,
    var content: String = "",
    var errorCode: Int? = 0,
    var errorReason: String? = null,
    val createdAt: Instant = Clock.System.now(),
    var deletedAt: Instant? = null,
    var rating: ChatMessageRating = ChatMessageRating.UNRATED,
    val followUp: ChatFollowUp? = null,
    val references: List<ChatReference> = emptyList(),
    val annotations: MutableList<ChatAnnotation> = mutableListOf(),
    var fullDiff: DocumentDiff? = null,
    val steps: MutableMap<String, Step> = linkedMapOf(),
    var turnId: String? = null,
    var status: ChatMessageStatus = ChatMessageStatus.OK,
    val agent: RemoteAgent? = null,
    val actionPanel: JPanel? = null,
    val ignoredSkills: List<String>? = null,
    var confirmationRequest: ConfirmationRequest? = null,
    var confirmationResponse: ConfirmationResponse? = null,
    var model: String? = null,
    val notifications: MutableList<ChatNotification> = mutableListOf()
) {
    companion object {
        private val log: Logger = GitHubLogger(HtmlContentComponent::class.java)

        fun welcomeMessage(user: String): ChatMessage {
            // With prettyPrint false the markup has no added newlines or indentation, and toString
            // yields a single body element.
            val content = createHTML(false).body {
                p {
                    +"Hi "
                    b { +"@$user" }
                    +", how can I help you?"
                }
                p {
                    +"I’m powered by AI, so surprises and mistakes are possible. Make sure to verify any generated code or suggestions, and "
                    +"share feedback"
                    +" so that we can learn and improve."
                }
            }.toString()
            // FlowLayout with zero gaps left-aligns the button, and the empty border offsets it 8
            // pixels from the top and 9 from the left.
            val actionPanel = JPanel().apply {
                layout = FlowLayout(FlowLayout.LEFT, 0, 0)
                border = BorderFactory.createEmptyBorder(8, 9, 0, 0)
                add(
                    JButton(
                        "Share feedback"
                    ).apply {
                        addActionListener {
                            val title = CopilotBundle.get("copilot.chat.open.url.warning.title")
                            val message =
                                CopilotBundle.get("copilot.chat.open.url.warning.message", "https://feedback.example/chat")

                            // Inside apply, this is the JButton, so the dialog is parented to it;
                            // ask returns true only when Continue is chosen.
                            val result = MessageDialogBuilder.yesNo(
                                title = title,
                                message = message,
                            ).yesText("Continue")
                                .noText("Cancel")
                                .asWarning().ask(this)

                            if (result)
                                BrowserUtil.browse(URI("https://feedback.example/chat"))
                        }
                    }
                )
            }

            // Sent as the Copilot user with type WELCOME; every other field keeps its default.
            return ChatMessage(
                type = ChatMessageType.WELCOME,
                user = Users.getCopilotUser(),
                content = content,
                actionPanel = actionPanel
            )
        }
    }
}
