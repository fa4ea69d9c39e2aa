/*
 * Switches between a loading placeholder and the edit session view with a CardLayout of two named
 * cards. The edit session is wrapped in a transparent scroll pane with its vertical scrollbar
 * turned off. setEditSession shows that view and moves keyboard focus to its input panel, while
 * setLoading shows the placeholder.
 */
package com.github.cyvotia.edit.session.component

import com.intellij.ui.components.JBScrollPane
import java.awt.CardLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants

class EditSessionTransitionalComponent(
    val editSessionComponent: EditSessionComponent,
) : JPanel() {
    private val cardLayout = CardLayout()
    /**
     * Starts on the edit session card, so the loading card appears only after setLoading is
     * called.
     */
    private var currentCard = EDIT_SESSION

    private val loadingPanel = JPanel().apply { add(JLabel("Loading...")) }

    private var editSessionScrollablePanel = (
        JBScrollPane(editSessionComponent).apply {
            isOpaque = false
            viewport.isOpaque = false
            verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
        }
        )

    init {
        layout = cardLayout
        add(loadingPanel, LOADING)
        add(editSessionScrollablePanel, EDIT_SESSION)
        showCard(currentCard)
    }

    private fun showCard(card: String) {
        cardLayout.show(this, card)
        currentCard = card
    }

    fun setLoading() = showCard(LOADING)

    fun setEditSession() {
        showCard(EDIT_SESSION)
        editSessionComponent.inputPanel.requestFocusInWindow()
    }

    companion object {
        private const val LOADING = "LOADING"
        private const val EDIT_SESSION = "EDIT_SESSION"
    }
}
