/*
 * Shows a popup of matching prompt templates while the user types a slash command. updateState
 * drives it by rebuilding the list and popup only when the matching results change, and by closing
 * the popup for any other text. The list and popup fields are shared with highlightPrevious,
 * highlightNext and select, so keyboard navigation always acts on the list the latest update
 * built. Clicking an enabled item passes its template to onPromptSelected and closes the popup.
 */
package com.github.cyvotia.chat.input

import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationPromptTemplate
import com.github.cyvotia.chat.input.prompt.templates.PromptTemplateList
import com.github.cyvotia.chat.input.prompt.templates.PromptTemplateScope
import com.github.cyvotia.chat.input.prompt.templates.PromptTemplateService
import com.github.cyvotia.platform.utils.runOnEdt
import com.github.cyvotia.ui.popup.showAbove
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory

import java.awt.Dimension

import javax.swing.JComponent

class PromptTemplatePopupController(
    private val parentComponent: JComponent,
    private val promptTemplateScopes: List<PromptTemplateScope> = emptyList(),
    private val onPromptSelected: (ConversationPromptTemplate) -> Unit,
) {

    private val promptTemplateService = PromptTemplateService()
    private var popup: JBPopup? = null
    private val promptTemplates = promptTemplateService.getPromptTemplates()
    /**
     * Ids of all templates, fetched once; typing an exact id, such as "/fix" when "fix" is an id,
     * closes the popup instead of searching.
     */
    private val promptTexts = promptTemplates.map { it.id }
    /**
     * Last shown results; the equality check skips rebuilding when a keystroke yields the same
     * matches.
     */
    private var previousResults = emptyList<ConversationPromptTemplate>()
    private var list = newList(promptTemplates.toComponent())
    private val splitRegex = "\\s+".toRegex()

    fun updateState(text: String) {
        // "/fix" splits into one part, while "/fix code" gives two, which closes the popup.
        val isSingleWord = splitRegex.split(text).size == 1
        if (text.isNotEmpty() && text.first() == '/' && isSingleWord && !promptTexts.contains(text.substring(1))) {
            runOnEdt {
                val results = promptTemplateService.getPromptTemplates(text.substring(1), promptTemplateScopes)
                if (results != previousResults) {
                    list = newList(results.toComponent())
                    // The old popup is cancelled before a replacement is built, so at most one
                    // stays open.
                    if (popup?.isVisible == true) {
                        popup?.cancel()
                    }

                    if (results.isNotEmpty()) {
                        popup = JBPopupFactory.getInstance()
                            .createComponentPopupBuilder(list, null)
                            .setRequestFocus(false)
                            .setMinSize(Dimension(parentComponent.width, 0))
                            .createPopup()

                        popup?.showAbove(parentComponent)
                        // Preselects the first item so select can run without prior navigation.
                        list.selectedIndex = 0
                    }

                    previousResults = if (results.isEmpty()) {
                        emptyList()
                    } else {
                        results
                    }
                }
            }
            return
        }

        // Clearing this lets the same slash text rebuild the popup later instead of matching the
        // stale results.
        previousResults = emptyList()
        popup?.cancel()
    }

    fun close() {
        popup?.cancel()
    }

    val isPopupEnabled get() = popup?.isVisible == true && popup?.isDisposed == false

    /**
     * Wraps around: from index 0 it moves to the last item.
     */
    fun highlightPrevious() {
        if (list.selectedIndex > 0) {
            list.selectedIndex--
        } else {
            list.selectedIndex = list.itemsCount - 1
        }
    }

    fun highlightNext() {
        if (list.selectedIndex < (list.itemsCount - 1)) {
            list.selectedIndex++
        } else {
            list.selectedIndex = 0
        }
    }

    fun select(onSelect: (PromptTemplateListItemComponent) -> Unit) {
        if (!list.selectedValue.isEnabled) return

        list.selectedValue?.let { onSelect(it) }
        popup?.cancel()
    }

    /**
     * Mouse selection ignores disabled items and leaves the popup open for them.
     */
    private fun newList(data: List<PromptTemplateListItemComponent>) = PromptTemplateList(data) {
        if (it.isEnabled) {
            onPromptSelected(it.conversationPromptTemplate)
            popup?.cancel()
        }
    }
}
