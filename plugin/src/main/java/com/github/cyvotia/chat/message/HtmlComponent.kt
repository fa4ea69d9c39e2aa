/*
 * Builds a read-only, transparent HTML pane for fixed chat text. The constructor installs a
 * word-wrapping HTML editor kit, the label font and a horizontal border, and sets the given markup
 * once. It then orients the component right-to-left or left-to-right from the chat locale.
 */
package com.github.cyvotia.chat.message

import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.settings.CopilotApplicationSettings
import com.github.cyvotia.settings.CopilotChatLocale
import com.github.cyvotia.style.Style
import com.intellij.util.ui.ExtendableHTMLViewFactory
import com.intellij.util.ui.HTMLEditorKitBuilder

import java.awt.ComponentOrientation
import java.awt.Rectangle
import java.util.Locale

import javax.swing.JEditorPane
import javax.swing.UIManager
import javax.swing.text.DefaultCaret

class HtmlComponent(
    html: String = "",
    private val log: Logger = GitHubLogger(HtmlContentComponent::class.java),
    private val locale: Locale = CopilotChatLocale.getLocaleByDisplayLanguage(CopilotApplicationSettings.settings().chatNaturalLanguage),
) : JEditorPane() {
    init {
        isOpaque = false
        isEditable = false
        contentType = "text/html"

        val builder = HTMLEditorKitBuilder()
        // The WORD_WRAP view extension lets text wrap within the pane's width.
        editorKit = builder.withViewFactoryExtensions(ExtendableHTMLViewFactory.Extensions.WORD_WRAP).build()
        font = UIManager.getFont("Label.font")
        // The text is set after the editor kit is installed, so the markup is parsed by the new
        // kit.
        text = html
        border = Style.Borders.DefaultHorizontalBorder

        // Caret that does not scroll the view to its position
        caret = object : DefaultCaret() {
            override fun adjustVisibility(nloc: Rectangle?) {}
        }

        // Set rtl-ltr component orientation based on the locale
        componentOrientation = ComponentOrientation.getOrientation(locale)
    }
}
