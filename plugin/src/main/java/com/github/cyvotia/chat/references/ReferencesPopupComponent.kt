/*
 * Builds a popup panel for picking files as references. It holds a link-style button that asks the
 * controller to add all open files, an optional search field that sends each text change to the
 * controller as a query, and a scrollable result list. Results come back through setSearchResults,
 * which refills the list and lays the panel out again. One key listener is shared by the button,
 * the field and the list, so Enter and the arrow keys act the same wherever focus is, and a custom
 * focus policy sets the Tab order among the three.
 */
package com.github.cyvotia.chat.references

import com.github.cyvotia.ui.component.onTextChange
import com.intellij.icons.AllIcons
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.JBColor
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.panel
import java.awt.Container
import java.awt.Component
import java.awt.Cursor
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.LayoutFocusTraversalPolicy
import javax.swing.ScrollPaneConstants

class ReferencesPopupComponent(
    private val controller: ReferencesPopupController,
    showInputField: Boolean = true,
    onSelection: (List<VirtualFile>) -> Unit
) : JPanel(GridBagLayout()) {
    /**
     * Enter on the button adds all open files. Enter anywhere else hands the selected files to
     * onSelection, but only when at least one row is selected. This adapter is built before
     * addAllFilesButton and searchResults are initialized, and it reads them only when a key event
     * arrives after construction.
     */
    private val keyAdapter: KeyAdapter = object : KeyAdapter() {
        override fun keyPressed(e: KeyEvent) {
            when (e.keyCode) {
                KeyEvent.VK_ENTER -> {
                    if (e.component == addAllFilesButton) {
                        controller.addAllOpenFiles()
                    } else {
                        val selectedIndices = searchResults.selectedIndices
                        if (selectedIndices.isNotEmpty()) {
                            onSelection(searchResults.selectedFiles())
                        }
                    }
                }

                KeyEvent.VK_UP -> {
                    // Focus moves into the list before the selection changes, so Up and Down
                    // pressed in the search field still move through the results.
                    searchResults.requestFocusInWindow()
                    // The comparison is exact, so Shift alone extends the selection, while Shift
                    // with any other modifier counts as false.
                    searchResults.selectPrevious(e.modifiersEx == KeyEvent.SHIFT_DOWN_MASK)
                }

                KeyEvent.VK_DOWN -> {
                    searchResults.requestFocusInWindow()
                    searchResults.selectNext(e.modifiersEx == KeyEvent.SHIFT_DOWN_MASK)
                }
            }
        }
    }

    /**
     * Styled as a link, with no fill or border, blue text and a hand cursor. A click goes through
     * the action listener, and Enter is handled by the shared adapter.
     */
    private val addAllFilesButton = JButton("Add all open files").apply {
        isFocusable = true
        isOpaque = false
        isBorderPainted = false
        isContentAreaFilled = false
        foreground = JBColor.BLUE
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        addActionListener { controller.addAllOpenFiles() }

        addKeyListener(keyAdapter)
        // Show the border only while the link-style button has keyboard focus
        addFocusListener(object : FocusListener {
            override fun focusGained(e: FocusEvent?) {
                isBorderPainted = true
            }

            override fun focusLost(e: FocusEvent?) {
                isBorderPainted = false
            }
        })
    }

    private val headerPanel = panel {
        row { cell(addAllFilesButton) }
    }

    val searchInput = object : ExtendableTextField() {
        init {
            addExtension(object : ExtendableTextComponent.Extension {
                override fun getIcon(hovered: Boolean): Icon = AllIcons.Actions.Search

                override fun isIconBeforeText(): Boolean = true
            })
            // Each edit sends the whole current text to the controller, and the matching results
            // arrive later through setSearchResults.
            onTextChange(this) {
                controller.setSearchQuery(it.text)
            }
            isOpaque = false
            emptyText.text = "Search"
            addKeyListener(keyAdapter)
        }
    }

    /**
     * onSelection is passed down so the list can report picks itself, besides the Enter path in
     * the key adapter.
     */
    private val searchResults = ReferencesPopupSearchResultsComponent(onSelection = onSelection)

    init {
        border = BorderFactory.createEmptyBorder(10, 0, 10, 0)
        add(headerPanel, GridBagConstraints().apply {
            fill = GridBagConstraints.HORIZONTAL
            weightx = 1.0
            gridy = 0
            gridx = 0
            insets = Insets(0, 10, 10, 10)
        })
        // When the field is hidden, grid row 1 stays empty and the list sits directly below the
        // header.
        if (showInputField) {
            add(searchInput, GridBagConstraints().apply {
                fill = GridBagConstraints.HORIZONTAL
                weightx = 1.0
                gridy = 1
                gridx = 0
            })
        }

        // Only this cell has a vertical weight, so the list takes all extra height. With
        // horizontal scrolling turned off, wide rows are not scrolled sideways.
        add(JScrollPane(searchResults).apply {
            border = BorderFactory.createEmptyBorder(0, 10, 0, 10)
            horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        }, GridBagConstraints().apply {
            fill = GridBagConstraints.BOTH
            weightx = 1.0
            weighty = 1.0
            gridy = 2
            gridx = 0
        })

        searchResults.addKeyListener(keyAdapter)
        // As a focus cycle root, the panel keeps Tab traversal inside itself, so the policy below
        // decides the order.
        isFocusCycleRoot = true
        // Focus cycles search input -> button -> results (if any) -> search input
        focusTraversalPolicy = object : LayoutFocusTraversalPolicy() {
            override fun getComponentAfter(container: Container?, component: Component?): Component {
                return when (component) {
                    this@ReferencesPopupComponent.searchInput -> this@ReferencesPopupComponent.addAllFilesButton
                    this@ReferencesPopupComponent.addAllFilesButton -> {
                        // An empty list is skipped. For example, with zero results, Tab from the
                        // button goes back to the search field.
                        if (this@ReferencesPopupComponent.searchResults.model.size > 0) {
                            this@ReferencesPopupComponent.searchResults
                        } else {
                            this@ReferencesPopupComponent.searchInput
                        }
                    }

                    this@ReferencesPopupComponent.searchResults -> this@ReferencesPopupComponent.searchInput
                    else -> super.getComponentAfter(container, component)
                }
            }
        }
    }

    /**
     * After setResults, revalidate and repaint make the scroll pane and list resize to the new
     * number of rows.
     */
    fun setSearchResults(results: List<FileSearchResult>) {
        searchResults.setResults(results)
        revalidate()
        repaint()
    }
}
