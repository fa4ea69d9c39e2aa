/*
 * Renders chat HTML from a supplier into a read-only, transparent, word-wrapping pane and guards
 * link clicks with a confirmation dialog. The supplier is called once at construction and again on
 * each refresh. Callers can change what it returns, or replace it, and then call refresh to
 * redraw. An activated hyperlink shows a yes/no warning that names the URL. Only the Continue
 * answer opens the system browser, and any exception on that path is logged as a warning instead
 * of being thrown.
 */
package com.github.cyvotia.chat.message

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.settings.CopilotApplicationSettings
import com.github.cyvotia.settings.CopilotChatLocale
import com.github.cyvotia.style.Style
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.util.ui.ExtendableHTMLViewFactory
import com.intellij.util.ui.HTMLEditorKitBuilder

import java.awt.ComponentOrientation
import java.awt.Rectangle
import java.util.Locale

import javax.swing.JEditorPane
import javax.swing.UIManager
import javax.swing.event.HyperlinkEvent
import javax.swing.text.DefaultCaret

class HtmlContentComponent(
    var htmlSupplier: () -> String = { "" },
    private val log: Logger = GitHubLogger(HtmlContentComponent::class.java),
    private val locale: Locale = CopilotChatLocale.getLocaleByDisplayLanguage(CopilotApplicationSettings.settings().chatNaturalLanguage),
) : JEditorPane() {
    init {
        isOpaque = false
        isEditable = false
        contentType = "text/html"

        val builder = HTMLEditorKitBuilder()
        editorKit =
            builder.withViewFactoryExtensions(ExtendableHTMLViewFactory.Extensions.WORD_WRAP).build()
        font = UIManager.getFont("Label.font")
        text = htmlSupplier()
        border = Style.Borders.DefaultHorizontalBorder

        // Caret that does not scroll the view to its position
        caret = object : DefaultCaret() {
            override fun adjustVisibility(nloc: Rectangle?) {}
        }

        // Set rtl-ltr component orientation based on the locale
        componentOrientation = ComponentOrientation.getOrientation(locale)

        addHyperlinkListener {
            // Hover enter and exit events are ignored, so only clicks reach the dialog.
            if (it.eventType == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    val title = CopilotBundle.get("copilot.chat.open.url.warning.title")
                    val message = CopilotBundle.get("copilot.chat.open.url.warning.message", it.url)
                    val yesButton = "Continue"
                    val noButton = "Cancel"
                    val response =
                        MessageDialogBuilder.yesNo(title, message).yesText(yesButton).noText(noButton).asWarning()

                    if (response.ask(this)) {
                        BrowserUtil.browse(it.url)
                    }
                } catch (ex: Exception) {
                    log.warn("Failed to open browser", ex)
                }
            }
        }
    }

    fun refresh() {
        // Replaces the whole document with fresh supplier output, with no diffing.
        text = htmlSupplier()
    }
}
