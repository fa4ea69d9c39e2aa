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
import java.util.concurrent.ConcurrentHashMap
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JPanel
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.html.b
import kotlinx.html.body
import kotlinx.html.p
import kotlinx.html.stream.createHTML

/**
 * Being a data class, equals and hashCode cover every constructor field, including the mutable
 * ones, the panel and the map.
 */
data class EditMessage(
  val type: ChatMessageType,
  val user: GitHubUser? = null,
  var content: String = "",
  val createdAt: Instant = Clock.System.now(),
  var deletedAt: Instant? = null,
  val workingSet: List<EditReference> = emptyList(),
  var fullDiff: DocumentDiff? = null,
  var turnId: String? = null,
  var status: EditMessageStatus = EditMessageStatus.OK,
  val actionPanel: JPanel? = null,
  val model: String? = null,
  val editedDocuments: ConcurrentHashMap<String, String> = ConcurrentHashMap(),
) {
  companion object {
    private val log: Logger = GitHubLogger(HtmlContentComponent::class.java)

    fun welcomeMessage(user: String): EditMessage {
      val copilotUser = Users.copilotUser
      // With prettyPrint off, the HTML is built without added newlines or indentation.
      val content = createHTML(prettyPrint = false).body {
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
      val actionPanel = JPanel().apply {
        // The layout has zero gaps, so the empty border alone gives 8 px top and 9 px left
        // spacing.
        layout = FlowLayout(FlowLayout.LEFT, 0, 0)
        border = BorderFactory.createEmptyBorder(8, 9, 0, 0)

        val feedbackButton = JButton("Share feedback").apply {
          addActionListener {
            val title = CopilotBundle.get("copilot.chat.open.url.warning.title")
            val message = CopilotBundle.get("copilot.chat.open.url.warning.message", "https://feedback.example/chat")
            val dialog = MessageDialogBuilder
              .yesNo(title, message)
              .yesText("Continue")
              .noText("Cancel")
              .asWarning()
            // Inside apply, `this` is the button, so the warning dialog is parented to it. ask
            // returns true only for "Continue".
            val response = dialog.ask(this)
            if (response) {
              // The browser opens only after confirmation. Keep this URL identical to the one
              // shown in the warning message.
              BrowserUtil.browse(URI("https://feedback.example/chat"))
            }
          }
        }
        add(feedbackButton)
      }

      // createdAt defaults to the moment this is called.
      return EditMessage(
        ChatMessageType.WELCOME,
        copilotUser,
        content,
        actionPanel = actionPanel,
      )
    }
  }
}
