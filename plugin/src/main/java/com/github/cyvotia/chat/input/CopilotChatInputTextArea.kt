/*
 * A chat input text area that builds a ChatInputController from a prompt template popup controller
 * and a remote agent popup controller, paints a placeholder while empty, and keeps a small fixed
 * minimum width. When Copilot reports ready, it replaces any running background monitor with a new
 * one that rechecks the template popup every second on the EDT. On the first readiness it also
 * moves to the EDT to register a document listener that updates the template popup on every edit.
 * The initialized flag keeps that listener from being registered more than once per instance.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.chat.agent.RemoteAgentService
import com.github.cyvotia.chat.input.agent.RemoteAgentListItem
import com.github.cyvotia.chat.input.agent.RemoteAgentPopupController
import com.github.cyvotia.chat.session.ChatSessionController
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.status.onCopilotReady
import com.github.cyvotia.style.Style
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.ui.components.JBTextArea
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CopilotChatInputTextArea(
    private val chatSessionController: ChatSessionController,
    remoteAgentService: RemoteAgentService,
    private val placeholder: String = CopilotBundle.get("copilot.chat.placeholder"),
    val log: Logger = GitHubLogger(CopilotChatInputTextArea::class.java),
    val ignoredSkillsProvider: () -> List<String> = { emptyList() },
    private val onSubmit: (String, List<String>) -> Unit = { _, _ -> },
) : JBTextArea() {
    private val minimumWidth = 20
    // Its popups only start tracking the text once initPopups has run, which happens after Copilot
    // is ready.
    private val promptTemplatePopupController: PromptTemplatePopupController
    private val remoteAgentPopupController: PopupController<RemoteAgentListItem>
    private var initialized = false
    /** The one running input monitor; a new readiness callback replaces it. */
    private var inputMonitor: Job? = null

    val chatInputController: ChatInputController

    init {
        // Picking a template replaces the whole input with "/id " so the user can go on typing
        // after the slash command.
        promptTemplatePopupController = PromptTemplatePopupController(this) { setText("/" + it.id + " ") }
        // Picking a remote agent replaces the whole input with that item's inputText.
        remoteAgentPopupController = RemoteAgentPopupController(this, remoteAgentService) { setText(it.inputText) }
        chatInputController = ChatInputController(
            this,
            chatSessionController,
            promptTemplatePopupController,
            remoteAgentPopupController,
            ignoredSkillsProvider,
            onSubmit
        )

        isOpaque = true
        isFocusable = true
        lineWrap = true
        wrapStyleWord = true
        font = com.github.cyvotia.ui.Font.medium
        border = Style.Borders.ChatInputTextAreaInternalBorder
        background = Style.Colors.InputArea.Background
        // The placeholder is only painted and is never real text, so it is also exposed to
        // assistive tools through the accessible description.
        getAccessibleContext().accessibleDescription = placeholder

        onCopilotReady {
            // Cancelling first means only one polling loop runs, even if the readiness callback
            // fires more than once.
            inputMonitor?.cancel()
            inputMonitor = startInputMonitor()
            // This unsynchronized check only skips needless dispatches, because initPopups checks
            // the flag again on the EDT.
            if (!initialized) GlobalScope.launch { withContext(Dispatchers.EDT) { initPopups() } }
        }
    }

    internal fun initPopups() {
        // Repeated calls do nothing, so the text-change listener is attached only once.
        if (initialized) return

        initialized = true
        document.whenTextChanged {
            promptTemplatePopupController.updateState(text)
        }
        ChatInputController(
            this,
            chatSessionController,
            promptTemplatePopupController,
            remoteAgentPopupController,
            ignoredSkillsProvider,
            onSubmit
        )
    }

    // Periodically re-evaluates the prompt template popup against the current input.
    private fun startInputMonitor(intervalMs: Long = 1000): Job = GlobalScope.launch {
        while (isActive) {
            // The loop waits before each check, so the first update comes one interval after
            // start, for example 1000 ms.
            delay(intervalMs)
            // Reading text and updating the popup touch Swing state, so both run on the EDT.
            withContext(Dispatchers.EDT) { promptTemplatePopupController.updateState(text) }
        }
    }

    override fun paintComponent(graphics: Graphics) {
        super.paintComponent(graphics)
        // The placeholder is drawn after the normal paint, so it sits on top of the background and
        // appears only while there is no text.
        if (placeholder.isNotEmpty() && text.isEmpty()) {
            val g2d = graphics as Graphics2D
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g2d.font = com.github.cyvotia.ui.Font.medium
            g2d.setColor(Style.Colors.DISABLED_TEXT)
            // The baseline is the top inset plus the font's maximum ascent, so the glyph tops line
            // up with the inset. For example, an inset of 4 and an ascent of 12 give y = 16.
            g2d.drawString(placeholder, insets.left, graphics.fontMetrics.maxAscent + insets.top)
        }
    }

    // The width is always minimumWidth (20). The height comes from the superclass, or from the
    // current height when the superclass returns null.
    override fun getMinimumSize() = super.getMinimumSize()?.let { Dimension(minimumWidth, it.height) }
        ?: Dimension(minimumWidth, height)
}
