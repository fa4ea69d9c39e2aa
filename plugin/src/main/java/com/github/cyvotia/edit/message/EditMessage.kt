/*
 * Models one message in an editing session: its type, author, creation and deletion times, working
 * set of file references, diff, turn id, status, optional Swing action panel and model name, plus
 * an ordered list of content parts. The secondary constructor takes a plain string and stores it
 * as one Markdown part. The companion builds the welcome message by rendering HTML into that
 * string and attaching a feedback button. Deletion is recorded by setting deletedAt rather than by
 * removing the message.
 */
package com.github.cyvotia.edit.message

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.message.HtmlContentComponent
import com.github.cyvotia.chat.message.codeblock.diff.DocumentDiff
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.chat.user.Users
import com.github.cyvotia.edit.message.workingSet.EditReference
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.ui.MessageDialogBuilder
import java.awt.FlowLayout
import java.net.URI
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JPanel
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.html.b
import kotlinx.html.body
import kotlinx.html.p
import kotlinx.html.stream.createHTML

data class EditMessage(
  val type: ChatMessageType,
  val user: GitHubUser? = null,
  val createdAt: Instant = Clock.System.now(),
  var deletedAt: Instant? = null,
  val workingSet: List<EditReference> = emptyList(),
  var fullDiff: DocumentDiff? = null,
  var turnId: String? = null,
  var status: EditMessageStatus = EditMessageStatus.Ok,
  val actionPanel: JPanel? = null,
  val model: String? = null,
) {
  /**
   * Declared in the body, so it takes no part in the data class equals, hashCode, toString or
   * copy, and a copy starts with an empty list.
   */
  val content: MutableList<EditMessageContent> = mutableListOf()

  constructor(
    type: ChatMessageType,
    user: GitHubUser? = null,
    content: String? = null,
    createdAt: Instant = Clock.System.now(),
    deletedAt: Instant? = null,
    workingSet: List<EditReference> = emptyList(),
    fullDiff: DocumentDiff? = null,
    turnId: String? = null,
    status: EditMessageStatus = EditMessageStatus.Ok,
    actionPanel: JPanel? = null,
    model: String? = null,
  ) : this(
    type = type,
    user = user,
    createdAt = createdAt,
    deletedAt = deletedAt,
    workingSet = workingSet,
    fullDiff = fullDiff,
    turnId = turnId,
    status = status,
    actionPanel = actionPanel,
    model = model,
  ) {
    // A null string leaves the list empty, while an empty string still adds one Markdown part.
    if (content != null) {
      this.content.add(EditMessageContent.Markdown(content))
    }
  }

  companion object {
    private val log: Logger = GitHubLogger(HtmlContentComponent::class.java)

    fun welcomeMessage(user: String): EditMessage {
      val copilotUser = Users.getCopilotUser()
      val type = ChatMessageType.WELCOME
      // With prettyPrint off, the body renders as a single compact HTML string, which is then
      // stored as a Markdown part.
      val html = createHTML(prettyPrint = false).body {
        p {
          +"Hi "
          b {
            +"@$user"
          }
          +", how can I help you?"
        }

        p {
          +"Start your editing session by defining a set of files that you want to work with."
          +" Then ask Copilot for the changes you want to make."
        }

        p {
          +"I’m powered by AI, so surprises and mistakes are possible. Review output carefully before use."
        }
      }
      val panel = JPanel().apply {
        layout = FlowLayout(FlowLayout.LEFT, 0, 0)
        // Insets are top 8, left 9, bottom 0, right 0, giving the button a small offset from the
        // message text.
        border = BorderFactory.createEmptyBorder(8, 9, 0, 0)
        add(JButton("Share feedback").apply {
          addActionListener {
            val title = CopilotBundle.get("copilot.chat.open.url.warning.title")
            val message =
                CopilotBundle.get("copilot.chat.open.url.warning.message", "https://aka.ms/copilot-jetbrains-feedback")
            val dialog =
                MessageDialogBuilder.yesNo(title, message).yesText("Continue").noText("Cancel").asWarning()
            // Inside apply, this is the JButton, so the dialog is parented to it, and the browser
            // opens only if the user picks Continue.
            if (dialog.ask(this)) {
              BrowserUtil.browse(URI("https://aka.ms/copilot-jetbrains-feedback"))
            }
          }
        })
      }
      return EditMessage(type = type, user = copilotUser, content = html, actionPanel = panel)
    }
  }
}

/**
 * A message counts as live only while deletedAt is still null.
 */
fun EditMessage.isNotDeleted(): Boolean = this.deletedAt == null

/**
 * Parts are joined by newlines, and each file reference becomes a level-three heading, so a
 * Markdown "a" followed by a file reference gives "a\n### " plus its uri, and an empty list gives
 * an empty string.
 */
fun List<EditMessageContent>.toStringContent(): String = joinToString("\n") { item ->
    when (item) {
        is EditMessageContent.Markdown -> item.text
        is EditMessageContent.FileReference -> "### ${item.uri}"
    }
}
