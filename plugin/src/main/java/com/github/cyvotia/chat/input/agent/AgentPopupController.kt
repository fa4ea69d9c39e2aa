/*
 * Drives a popup that completes remote agent names in a text area. Each caret move passes the text
 * and caret to an input processor. When it reports agent input, the service's agents are filtered
 * by that input and shown in a list popup above the text area. Highlight methods move the list
 * selection with wraparound. Selecting an item replaces the leading @ token with the item's input
 * text. Popup creation and cancellation go through runOnEdt.
 */
package com.github.cyvotia.chat.input.agent

import com.github.cyvotia.chat.agent.RemoteAgent
import com.github.cyvotia.chat.agent.RemoteAgents
import com.github.cyvotia.chat.agent.RemoteAgentService
import com.github.cyvotia.chat.input.PopupController
import com.github.cyvotia.platform.utils.runOnEdt
import com.github.cyvotia.ui.popup.showAbove
import com.intellij.openapi.observable.util.whenCaretMoved
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import java.awt.Dimension
import javax.swing.JTextArea

fun RemoteAgentPopupController(parent: JTextArea, remoteAgentService: RemoteAgentService, onSelected: (RemoteAgentListItem) -> Unit): PopupController<RemoteAgentListItem> =
    AgentPopupController(parent, remoteAgentService, RemoteAgentInputProcessor(), onSelected)

private data class AgentPopupController(
    private val parentComponent: JTextArea,
    private val remoteAgentService: RemoteAgentService,
    private val remoteAgentInputProcessor: RemoteAgentInputProcessor,
    private val onSelected: (RemoteAgentListItem) -> Unit
) : PopupController<RemoteAgentListItem> {

    // Replaced each time a popup is built, so highlight and select act on the list currently
    // shown.
    private var remoteAgentsList = getRemoteAgents().toRemoteAgentList()
    // Reset on close for non-agent input or an exact match, so later matching input is not skipped
    // by the equality check below.
    private var previousResults: List<RemoteAgent> = RemoteAgents()

    private var popup: JBPopup? = null

    init {
        parentComponent.whenCaretMoved { e ->
            val text = parentComponent.text
            updateState(text, e.dot)
        }
    }

    override val isPopupEnabled: Boolean get() {
        return popup?.let {
            it.isVisible && !it.isDisposed
        } ?: false
    }

    override fun highlightPrevious() {
        // Wraps around: with 3 items, index 0 moves to 2.
        remoteAgentsList.selectedIndex = if (remoteAgentsList.selectedIndex > 0) {
            remoteAgentsList.selectedIndex - 1
        } else remoteAgentsList.itemsCount - 1
    }

    override fun highlightNext() {
        // Wraps around: with 3 items, index 2 moves to 0.
        remoteAgentsList.selectedIndex = if (remoteAgentsList.selectedIndex < remoteAgentsList.itemsCount - 1) {
            remoteAgentsList.selectedIndex + 1
        } else 0
    }

    override fun select(item: RemoteAgentListItem?) {
        (item ?: remoteAgentsList.selectedValue)?.let {
            val agentInput = it.inputText
            // Replaces the leading @ token and at most one following whitespace character. For
            // example, "@rev hi" with "@reviewer " becomes "@reviewer hi".
            parentComponent.text = agentInputRegex.replaceFirst(parentComponent.text, agentInput)
            parentComponent.caretPosition = agentInput.length
        }
        close()
    }

    private fun getRemoteAgents(): List<RemoteAgent> {
        return remoteAgentService.getRemoteAgents()
    }

    private fun updateState(
        text: String,
        caretPosition: Int
    ) {
        // Ignores caret moves while the text area is not on screen.
        if (!parentComponent.isShowing) return

        val (isAgentInput, agentInput) = remoteAgentInputProcessor.process(text, caretPosition)
        if (!isAgentInput) {
            close()
            previousResults = RemoteAgents()
            return
        }

        val filteredResults = getRemoteAgents().filter(agentInput)
        // A single result whose slug equals the input exactly, case-sensitive, leaves nothing to
        // complete.
        if (filteredResults.size == 1 && filteredResults.first().slug == agentInput) {
            close()
            previousResults = RemoteAgents()
            return
        }

        // Stops the popup being rebuilt on every caret move while the results stay the same.
        if (filteredResults == previousResults) return
        previousResults = filteredResults

        close()

        if (filteredResults.isEmpty()) return
        remoteAgentsList = filteredResults.toRemoteAgentList()
        runOnEdt {
            val popup = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(remoteAgentsList, null)
                .setMinSize(Dimension(parentComponent.width, 0))
                .createPopup()
                .also { it.showAbove(parentComponent) }

            this.popup = popup
        }
    }

    private fun List<RemoteAgent>.filter(input: String?): List<RemoteAgent> {
        if (input == null) return this
        // Matching ignores case. Set union keeps first-seen order and drops duplicates, so
        // slug-prefix matches rank first, then slug substring, description prefix, and description
        // substring.
        return filter { it.slug.startsWith(input, true) }.toSet() // most priority
            .union(filter { it.slug.contains(input, true) }.toSet())
            .union(filter { it.description.startsWith(input, true) }.toSet())
            .union(filter { it.description.contains(input, true) }.toSet())
            .toList()
    }

    private fun List<RemoteAgent>.toRemoteAgentList(): RemoteAgentList {
        // Passing select means list picks follow the same replace-and-close path; the first item
        // starts highlighted.
        return RemoteAgentList(
            this,
            this@AgentPopupController::select,
            parentComponent
        ).also { it.selectedIndex = 0 }
    }

    override fun close() {
        runOnEdt {
            popup?.cancel()
        }
    }

    companion object {
        private val agentInputRegex = Regex("^@\\S*\\s?")
    }
}
