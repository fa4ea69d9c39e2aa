/*
 * Builds a file-picker popup panel with a header row (an "Add all open files" link-style button
 * and a close button), an optional search field, and a scrollable results list. Each edit in the
 * search field sends the query to the controller, and results come back through setSearchResults.
 * One shared key handler lets Up/Down in any of these components move focus into the list and step
 * the selection. Enter either adds all open files or passes the selected files to onSelection. A
 * custom Tab order cycles through the four controls.
 */
package com.github.cyvotia.edit.workingSet

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.ui.component.onTextChange
import com.intellij.icons.AllIcons
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.JBColor
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.InputEvent
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.LayoutFocusTraversalPolicy
import javax.swing.ScrollPaneConstants

/**
 * When showInputField is false, grid row 1 stays empty. onSelection goes to the results component
 * and is also called here on Enter.
 */
internal class WorkingSetPopupComponent(
    private val controller: WorkingSetPopupController,
    showInputField: Boolean = true,
    onSelection: (List<VirtualFile>) -> Unit
) : JPanel(GridBagLayout()) {

    /**
     * This handler is attached to both buttons, the search field and the results list. It is
     * declared first so that it already exists when the buttons' apply blocks register it.
     */
    private val keyAdapter = object : KeyAdapter() {
        override fun keyPressed(e: KeyEvent) {
            when(e.keyCode) {
                KeyEvent.VK_UP -> {
                    searchResults.requestFocusInWindow()
                    // Exact equality with SHIFT_DOWN_MASK means this is true only when Shift is
                    // the sole modifier, so Shift+Ctrl+Up gives false.
                    val isSelectionPreservable = e.modifiersEx == InputEvent.SHIFT_DOWN_MASK
                    searchResults.selectPrevious(isSelectionPreservable)
                }
                KeyEvent.VK_DOWN -> {
                    searchResults.requestFocusInWindow()
                    val isSelectionPreservable = e.modifiersEx == InputEvent.SHIFT_DOWN_MASK
                    searchResults.selectNext(isSelectionPreservable)
                }
                KeyEvent.VK_ENTER -> {
                    // Enter on the add-all button takes priority. Elsewhere, Enter with nothing
                    // selected does nothing.
                    if (e.component == addAllFilesButton) {
                        controller.addAllOpenFiles()
                    }
                    else if (searchResults.selectedIndices.isNotEmpty()) {
                        onSelection(searchResults.selectedFiles())
                    }
                }
            }
        }
    }

    /**
     * Styled as a borderless link. The focus listener below draws a blue line border only while
     * the button has focus, which is its only focus cue.
     */
    private val addAllFilesButton: JButton = JButton("Add all open files").apply {
        isFocusable = true
        isOpaque = false
        isBorderPainted = false
        isContentAreaFilled = false
        foreground = JBColor.BLUE
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        // Mouse click path. Keyboard Enter reaches the same controller call through keyAdapter.
        addActionListener {
            controller.addAllOpenFiles()
        }
        addKeyListener(keyAdapter)
        addFocusListener(object : FocusListener {
            override fun focusGained(e: FocusEvent?) {
                addAllFilesButton.isBorderPainted = true
                addAllFilesButton.border = BorderFactory.createLineBorder(JBColor.BLUE)
            }

            override fun focusLost(e: FocusEvent?) {
                addAllFilesButton.isBorderPainted = false
                addAllFilesButton.border = null
            }
        })
    }

    /**
     * Gets the same focus-only border treatment as the add-all button.
     */
    private val closeButton: JButton = JButton(AllIcons.Actions.Close).apply {
        isFocusable = true
        isOpaque = false
        isBorderPainted = false
        isContentAreaFilled = false
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        addActionListener {
            controller.closePopup()
        }
        addKeyListener(keyAdapter)
        toolTipText = "Close"
        addFocusListener(object : FocusListener {
            override fun focusGained(e: FocusEvent?) {
                closeButton.isBorderPainted = true
                closeButton.border = BorderFactory.createLineBorder(JBColor.BLUE)
            }

            override fun focusLost(e: FocusEvent?) {
                closeButton.isBorderPainted = false
                closeButton.border = null
            }
        })
    }

    private val headerPanel: JPanel = JPanel(BorderLayout()).apply {
        add(addAllFilesButton, BorderLayout.WEST)
        add(closeButton, BorderLayout.EAST)
    }

    /**
     * Every text change forwards the full current text to controller.setSearchQuery. The key
     * adapter lets Up/Down leave the field for the results list.
     */
    val searchInput = object : ExtendableTextField() {
        init {
            addExtension(object : ExtendableTextComponent.Extension {
                override fun getIcon(hovered: Boolean): Icon = CopilotIcons.Search
                override fun isIconBeforeText(): Boolean = true
            })

            onTextChange(this) {
                controller.setSearchQuery(it.text)
            }
            isOpaque = false
            emptyText.text = "Search"
            addKeyListener(keyAdapter)
        }
    }
    private val searchResults = WorkingSetPopupSearchResultsComponent(onSelection = onSelection)

    init {
        border = BorderFactory.createEmptyBorder(10, 0, 10, 0)

        add(headerPanel, GridBagConstraints().apply {
            fill = GridBagConstraints.HORIZONTAL
            weightx = 1.0
            gridx = 0
            gridy = 0
            insets = Insets(0, 10, 10, 10)
        })

        if (showInputField) {
            add(searchInput, GridBagConstraints().apply {
                fill = GridBagConstraints.HORIZONTAL
                weightx = 1.0
                gridx = 0
                gridy = 1
            })
        }

        val jscrollPane = JScrollPane(searchResults).apply {
            border = BorderFactory.createEmptyBorder(0, 10, 0, 10)
            horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        }

        // This is the only row with weighty, so it takes all extra vertical space, while the
        // header and the field keep their preferred heights.
        add(jscrollPane, GridBagConstraints().apply {
            fill = GridBagConstraints.BOTH
            weightx = 1.0
            weighty = 1.0
            gridx = 0
            gridy = 2
        })

        searchResults.addKeyListener(keyAdapter)

        isFocusCycleRoot = true
        // Forward Tab order is field → add-all → close → results (only when the list has entries,
        // otherwise back to the field) → field. Any other component uses the layout order. Only
        // the forward direction is overridden, so Shift+Tab follows the default policy.
        focusTraversalPolicy = object : LayoutFocusTraversalPolicy() {
            override fun getComponentAfter(container: Container?, component: Component?): Component {
                return when {
                    component === searchInput -> addAllFilesButton
                    component === addAllFilesButton -> closeButton
                    component === closeButton -> if (searchResults.model.size > 0) searchResults else searchInput
                    component === searchResults -> searchInput
                    else -> {
                        super.getComponentAfter(container, component)
                    }
                }
            }
        }
    }

    /**
     * Replaces the list contents. revalidate makes the scroll pane lay out again for the new row
     * count, and repaint shows the change.
     */
    fun setSearchResults(results: List<FileSearchResult>) {
        searchResults.setResults(results)
        revalidate()
        repaint()
    }
}
