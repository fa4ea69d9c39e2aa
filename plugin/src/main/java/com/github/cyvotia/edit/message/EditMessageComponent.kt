/*
 * Renders one edit-session message as a Swing panel with three parts: a header showing the user's
 * icon and name, a body of rendered markdown and code blocks, and a loading row. The constructor
 * first renders the body according to the message's status, then assembles the layout and picks a
 * border. While a response streams in, updateContent appends each chunk and re-parses the whole
 * text into partials. diffContent then compares the partial count with the number of rendered
 * children, and the result decides whether the last child is refreshed or new children are
 * appended. A message-bus subscription, tied to the session, re-renders the HTML children whenever
 * the look and feel changes.
 */
package com.github.cyvotia.edit.message

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.CopilotBundleEx
import com.github.cyvotia.chat.formatting.Markdown
import com.github.cyvotia.chat.formatting.Markdown.MarkdownPartial
import com.github.cyvotia.chat.formatting.Markdown.MarkdownType
import com.github.cyvotia.chat.message.HtmlContentComponent
import com.github.cyvotia.chat.message.MessageContentPanel
import com.github.cyvotia.chat.message.NotificationComponent
import com.github.cyvotia.chat.message.NotificationType
import com.github.cyvotia.chat.message.UpdatableComponent
import com.github.cyvotia.chat.message.codeblock.CodeBlockContainer
import com.github.cyvotia.chat.panels.CollapsiblePanel
import com.github.cyvotia.chat.renderer.ChatMarkdownTransformer
import com.github.cyvotia.edit.conversation.ConversationService
import com.github.cyvotia.edit.message.workingSet.EditReference
import com.github.cyvotia.edit.message.workingSet.WorkingSetPanel
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.settings.CopilotApplicationSettings
import com.github.cyvotia.settings.CopilotChatLocale
import com.github.cyvotia.style.Style
import com.github.cyvotia.ui.component.RoundEmptyBorder
import com.github.cyvotia.ui.component.opaque
import com.github.cyvotia.ui.component.update
import com.github.cyvotia.util.MessageUtils
import com.intellij.ide.ui.LafManagerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.JBColor
import com.intellij.ui.util.preferredWidth
import com.intellij.util.application

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.util.Locale

import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.FocusManager
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.plaf.FontUIResource

open class EditMessageComponent(
  val editMessage: EditMessage,
  val conversationService: ConversationService,
  val project: Project,
  first: Boolean = false,
  val isPanelView: Boolean = true,
  separatorColor: JBColor = Style.Colors.Separators,
  protected val log: Logger = GitHubLogger(EditMessageComponent::class.java),
  private val locale: Locale = CopilotChatLocale.getLocaleByDisplayLanguage(CopilotApplicationSettings.settings().chatNaturalLanguage),
) : JPanel(), UpdatableComponent {
  private val contentPanel = JPanel(BorderLayout()).opaque(false)

  /**
   * Holds the header row; when the message has no user, the row stays empty.
   */
  private val userPanel =
    JPanel().apply {
      isOpaque = false
      layout = BoxLayout(this, BoxLayout.X_AXIS)
      editMessage.user?.let {
        val userIcon =
          it.icon.apply {
            border =
              RoundEmptyBorder(
                Style.Colors.Separators,
                it.icon.icon.iconWidth,
                1,
                1,
                1,
                1,
                1,
              )
          }
        add(userIcon)
        add(JLabel(it.name).apply {
          border = Style.Borders.UserNameBorder
          font = FontUIResource(font.name, Font.BOLD, font.size)
          // Restores bold styling on every resize, rebuilt from the label's current font name and
          // size.
          addComponentListener(object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent) {
              font = FontUIResource(font.name, Font.BOLD, font.size)
            }
          })
        })
      }
    }

  /**
   * With fill NONE, anchor WEST and weightx 1, the user row keeps its natural size and sits at the
   * left of the spare horizontal space.
   */
  private val userPanelConstraints =
    GridBagConstraints().apply {
      fill = GridBagConstraints.NONE
      anchor = GridBagConstraints.WEST
      weightx = 1.0
      gridwidth = 1
      gridx = 0
      gridy = 0
      ipadx = 5
    }

  private val topLinePanel =
    JPanel(GridBagLayout()).apply {
      add(userPanel, userPanelConstraints)
      border = Style.Borders.MessageHeaderBorder
      isOpaque = false
    }

  /**
   * Animated "Generating response..." row; it is hidden at the end of init, and setCancelled hides
   * it again.
   */
  val loadingPanel =
    JPanel().apply {
      isOpaque = false
      layout = FlowLayout(FlowLayout.LEFT, 0, 0)
      add(JLabel(AnimatedIcon.Default(), SwingConstants.LEFT).apply {
        border = BorderFactory.createEmptyBorder(0, 3, 0, 0)
      })
      add(JLabel("Generating response...").apply {
        foreground = Style.Colors.SECONDARY_TEXT
      })
      border = Style.Borders.StepsCollapsiblePanelBorder
    }

  /**
   * Holds the rendered partials in order; diffContent uses its child count to work out how much of
   * the text is already on screen.
   */
  private var messageContentPanel = MessageContentPanel()
  protected var messageCenterContent =
    JPanel(BorderLayout()).apply {
      isOpaque = false
      add(messageContentPanel, BorderLayout.CENTER)
    }

  protected val messagePanel =
    JPanel(BorderLayout()).apply {
      isOpaque = false
      add(messageCenterContent, BorderLayout.CENTER)
    }

  /**
   * The body is rendered from the status before the surrounding panels are assembled, so every
   * status path writes into messageContentPanel first.
   */
  init {
    layout = BorderLayout()
    when (val status = editMessage.status) {
      EditMessageStatus.Ok -> setOk(editMessage)
      is EditMessageStatus.Error -> setError(status.message, status.code, status.reason)
      is EditMessageStatus.Filtered -> setFilter(status.message)
      is EditMessageStatus.Cancelled -> setCancelled(editMessage.content.toStringContent())
    }
    // Add top line Panel
    contentPanel.add(topLinePanel, BorderLayout.NORTH)
    contentPanel.add(loadingPanel, BorderLayout.SOUTH)
    contentPanel.add(messagePanel, BorderLayout.CENTER)
    loadingPanel.isVisible = false

    this.add(contentPanel)

    // Outside panel view the border is empty; otherwise the first message gets the top border and
    // every later one a separator border in separatorColor.
    border =
      when {
        !isPanelView -> BorderFactory.createEmptyBorder()
        !first -> Style.Borders.messageBorder(separatorColor)
        else -> Style.Borders.TopMessageBorder
      }

    // Subscribe to theme change events
    val connection =
      application
        .messageBus
        .connect(conversationService.sessionController.session)
    connection.subscribe(
      LafManagerListener.TOPIC,
      LafManagerListener {
        refreshHtmlWithTheme()
      },
    )
  }

  /**
   * Width follows the header row's preferred width, while height still comes from the full
   * content.
   */
  override fun getPreferredSize(): Dimension {
    val size = super.getPreferredSize()
    return Dimension(topLinePanel.preferredWidth, size.height)
  }

  /**
   * Re-adding to NORTH replaces whatever BorderLayout held there; the work is deferred onto the UI
   * thread.
   */
  fun forceRefreshTopPanel() {
    ApplicationManager.getApplication().invokeLater {
      contentPanel.add(topLinePanel, BorderLayout.NORTH)
      topLinePanel.revalidate()
      topLinePanel.repaint()
    }
  }

  open fun updateActions() {
  }

  /**
   * Each chunk is stored as markdown before diffing, because diffContent always re-parses the
   * complete accumulated text rather than only the new chunk.
   */
  override fun updateContent(content: String) {
    editMessage.content.add(EditMessageContent.Markdown(content))

    val diffContentResult = diffContent()
    when (diffContentResult) {
      is DiffContentResult.Update -> {
        updateLastComponent(diffContentResult.markdownPartial)
      }

      is DiffContentResult.Insert -> {
        insertNewComponents(diffContentResult.newPartials, diffContentResult.lastPartial)
      }

      DiffContentResult.NoUpdate -> {
        log.trace("No update needed")
      }
    }

    this.revalidate()
    this.repaint()
  }

  /**
   * The previously last partial is refreshed first, so it gets its final text before the partials
   * after it are appended.
   */
  fun insertNewComponents(newPartials: List<MarkdownPartial>, lastPartial: MarkdownPartial? = null) {
    if (lastPartial != null) {
      updateLastComponent(lastPartial)
    }
    newPartials.forEach {
      val component =
      when (it.type) {
        // HTML is produced through a supplier, so a later refresh, such as a theme change,
        // recomputes it from the same partial.
        MarkdownType.MARKDOWN -> HtmlContentComponent({ ChatMarkdownTransformer.toHtml(it.content) }, locale = locale)
        MarkdownType.CODE_BLOCK -> CodeBlockContainer.of(it.content)
      }

      messageContentPanel.add(component)

      // Add the action panel after each new component
      editMessage.actionPanel?.let { messageContentPanel.add(it) }
    }
  }

  /**
   * Only a trailing HtmlContentComponent or code block is refreshed. Any other trailing component leaves the
   * call a no-op.
   */
  private fun updateLastComponent(markdownPartial: MarkdownPartial) {
    val contentComponents = messageContentPanel.components
    if (contentComponents.isEmpty()) {
      return
    }

    if (project.isDisposed) {
      return
    }

    when (val component = contentComponents[contentComponents.size - 1]) {
      is HtmlContentComponent ->
      {
        component.htmlSupplier = {
                  ChatMarkdownTransformer.toHtml(markdownPartial.content)
                }
        component.refresh()
      }
      is CodeBlockContainer -> component.update(markdownPartial.content)
    }
  }

  // Refresh HTML content when the theme changes
  private fun refreshHtmlWithTheme() {
    // Only direct children of messageContentPanel that are HtmlContentComponent are refreshed;
    // code blocks are left as they are.
    messageContentPanel.components.forEach { component ->
      if (component is HtmlContentComponent) {
        component.refresh()
      }
    }
  }

  /**
   * Appending an empty chunk forces one last diff pass over the full text. The code-block control
   * panels are then enabled, and the subclass hook runs last.
   */
  override fun noMoreUpdates() {
    updateContent("")
    messageContentPanel.components.forEach { component ->
      when {
        component is CodeBlockContainer -> {
          val controlPanel = component.codeBlockPanel.controlPanel
          if (!controlPanel.isEnabled) {
            controlPanel.isEnabled = true
          }
        }
      }
    }
    update()
    onNoMoreUpdates()
  }

  /**
   * Called as the final step in stopping updates.
   * Default implementation does nothing, but subclasses can override
   * to add their own behavior.
   */
  protected open fun onNoMoreUpdates() {
    // Default implementation does nothing
  }

  private fun setOk(message: EditMessage) {
    val partials = Markdown.decomposeASTtoPartialOffsets(message.content.toStringContent())
    insertNewComponents(partials)
  }

  /**
   * The status is recorded before rendering. If the model-policy component throws, the error is
   * logged and the error is still shown without that component.
   */
  fun setError(message: String, code: Int? = 0, reason: String? = null) {
    editMessage.status = EditMessageStatus.Error(message, code, reason)
    val modelInfo = editMessage.model
    val modelPolicyPanel =
      if (modelInfo != null) {
        try {
          ModelPolicyNotificationComponentForEdits(modelInfo)
        } catch (e: Exception) {
          log.warn("Failed to create model policy notification component", e)
          null
        }
      } else {
        null
      }
    MessageUtils.setError(messageContentPanel, message, modelPolicyPanel, code, reason, editMessage.model)
    update()
  }

  /**
   * Falls back to the generic chat error text from the bundle.
   */
  fun setUnexpectedError() {
    setError(CopilotBundleEx.Chat.error)
    this.update()
  }

  /**
   * Marks the message filtered and moves focus onward right away. Clearing the content and
   * swapping the body for a single notification happens later on the UI thread.
   */
  fun setFilter(message: String) {
    editMessage.status = EditMessageStatus.Filtered(message)
    isFocusable = false
    FocusManager.getCurrentManager().focusNextComponent()
    ApplicationManager.getApplication().invokeLater {
      editMessage.content.clear()
      messageContentPanel.removeAll()
      messageContentPanel.add(NotificationComponent(message))
      messageContentPanel.revalidate()
      messageContentPanel.repaint()
    }
  }

  /**
   * The partial content is wiped only when nothing is rendered yet. When message is non-null it is
   * rendered again, and the cancelled notice is appended after it.
   */
  fun setCancelled(message: String? = null) {
    // Clean initial (partial) message
    if (isInitialMessage()) {
      editMessage.content.clear()
      messageContentPanel.removeAll()
      messageContentPanel.revalidate()
      messageContentPanel.repaint()
    }

    // Set cancelled status
    editMessage.status = EditMessageStatus.Cancelled(null)
    loadingPanel.isVisible = false

    if (message != null) {
      val partials = Markdown.decomposeASTtoPartialOffsets(message)
      insertNewComponents(partials)
    }

    val cancelledMessage = CopilotBundle.get("copilot.edit.message.cancelled.text")
    val notification = NotificationComponent(cancelledMessage, NotificationType.INFO)
    // The notice uses a different border when no content came before it, for example on a cancel
    // with an empty message.
    notification.border =
      if (messageContentPanel.components.isEmpty()) {
        Style.Borders.NotificationBelowEmptyMessageBorder
      } else {
        Style.Borders.NotificationBelowContentBorder
      }
    messageContentPanel.add(notification, BorderLayout.SOUTH)
    messageContentPanel.revalidate()
    messageContentPanel.repaint()
  }

  /**
   * Counts as initial only while messageContentPanel has no children at all.
   */
  private fun isInitialMessage() = messageContentPanel.components.isEmpty()

  /**
   * An empty list adds nothing. Otherwise the collapsible list is placed in NORTH of messagePanel,
   * above the content, and a repeat call replaces it.
   */
  fun setWorkingSetPanel(workingSet: List<EditReference>) {
    if (workingSet.isEmpty()) {
      return
    }
    val title = workingSetLabel(workingSet.size)
    val workingSetPanel =
      CollapsiblePanel(title).apply {
        border = Style.Borders.StepsCollapsiblePanelBorder
        addContent(WorkingSetPanel(project, workingSet))
      }

    messagePanel.add(workingSetPanel, BorderLayout.NORTH)
  }

  /**
   * A count of exactly 1 uses the singular key; every other count uses the plural key.
   */
  private fun workingSetLabel(numFiles: Int): String =
    if (numFiles == 1) {
      CopilotBundle.get("copilot.edit.message.working.set.singular.text", numFiles)
    } else {
      CopilotBundle.get("copilot.edit.message.working.set.plural.text", numFiles)
    }

  /**
   * Example: 5 partials and 3 children give 2 new partials, subList(3, 5). Since 5 > 2,
   * partials[2] is passed along to be refreshed as well. With 0 children and 2 partials, 2 > 2
   * fails, so only the new ones are inserted. An empty parse gives NoUpdate. Any other case
   * refreshes only the last partial.
   */
  private fun diffContent(): DiffContentResult {
    val partials = Markdown.decomposeASTtoPartialOffsets(editMessage.content.toStringContent())
    val contentComponentsCount = messageContentPanel.components.size

    return if (partials.size > contentComponentsCount) {
      val numberOfNewComponents = partials.size - contentComponentsCount
      val newPartials = partials.subList(partials.size - numberOfNewComponents, partials.size)
      if (partials.size > numberOfNewComponents) {
        // The last already rendered partial is updated as well
        DiffContentResult.Insert(newPartials, partials.getOrNull(partials.size - (numberOfNewComponents + 1)))
      } else {
        DiffContentResult.Insert(newPartials)
      }
    } else if (partials.isEmpty()) {
      DiffContentResult.NoUpdate
    } else {
      DiffContentResult.Update(partials.last())
    }
  }
}
