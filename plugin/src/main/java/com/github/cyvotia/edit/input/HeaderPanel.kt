/*
 * Builds the header row above the working set. A label shows the file count and gains a tooltip
 * once the limit is reached. A right-aligned toolbar shows Accept All and Discard All while the
 * view model has pending updates, plus a clear button while any items exist. The panel keeps its
 * own count, changed by one on each add or remove event, while the toolbar reads the view model
 * directly on every rebuild. The bulk buttons ask for confirmation unless the matching user
 * setting suppresses the dialog.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.edit.settings.CopilotEditsUserSettings
import com.github.cyvotia.ui.component.actionButton
import com.github.cyvotia.util.DoNotAskOptionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.ui.Messages
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout

import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.SwingConstants

internal class HeaderPanel(private val vm: CopilotEditInputWorkingSetViewModel) : JPanel() {
    private val label: JBLabel = JBLabel(getLabelText()).apply {
        // Keep original preferred height but allow expanding horizontally
        preferredSize = Dimension(0, preferredSize.height)
        verticalAlignment = SwingConstants.CENTER
    }
    /**
     * This count is only changed by onItemAdded and onItemRemoved after this point, so it stays in
     * step with the view model only if every add and remove raises those topics.
     */
    private var workingSetCount = vm.itemsCount

    // Toolbar components
    private var toolbarPanel: JPanel = JPanel().apply {
        layout = FlowLayout(FlowLayout.RIGHT, 0, 0)
    }
    /**
     * showDialog returns the index of the chosen option; only index 0, "Accept All", goes on, and
     * any other result returns early.
     */
    private val acceptAllButton: JButton = JButton("Accept All").apply {
        addActionListener {
            val settings = CopilotEditsUserSettings.getInstance()
            val isSuppressed = settings.suppressAcceptAllWarning

            if (!isSuppressed) {
                // Ticking the dialog's do-not-ask box writes the suppression setting, so later
                // clicks skip straight to vm.acceptAllChanges.
                val doNotAskOption = DoNotAskOptionUtils(
                    getSuppressed = { settings.suppressAcceptAllWarning },
                    setSuppressed = { settings.suppressAcceptAllWarning = it }
                )

                val result = Messages.showDialog(
                    vm.project,
                    "AI-generated changes may be incorrect.\nPlease review them before saving.",
                    "Accept All Changes?",
                    arrayOf("Accept All", "Cancel"),
                    0,
                    Messages.getQuestionIcon(),
                    doNotAskOption
                )

                if (result != 0) return@addActionListener
            }

            vm.acceptAllChanges()
        }
    }
    private val discardAllButton: JButton = JButton("Discard All").apply {
        addActionListener {
            val settings = CopilotEditsUserSettings.getInstance()
            val isSuppressed = settings.suppressDiscardAllWarning

            if (!isSuppressed) {
                val doNotAskOption = DoNotAskOptionUtils(
                    getSuppressed = { settings.suppressDiscardAllWarning },
                    setSuppressed = { settings.suppressDiscardAllWarning = it }
                )

                val message = buildString {
                    append("This will remove all Copilot edits in ")
                    append(vm.itemsCount)
                    // Example: 1 gives "1 file" and 3 gives "3 files"; 0 also gives "file" because
                    // only counts above one are pluralized.
                    append(if (vm.itemsCount > 1) " files" else " file")
                    append(".\nDo you still want to discard?")
                }

                val result = Messages.showDialog(
                    vm.project,
                    message,
                    "Discard All Changes?",
                    arrayOf("Yes, Discard", "Cancel"),
                    0,
                    Messages.getQuestionIcon(),
                    doNotAskOption
                )
                if (result != 0) return@addActionListener
            }

            vm.discardAllChanges()
        }
    }
    /**
     * Inside with, this is the icon, so the AnAction constructor receives the icon rather than the
     * panel.
     */
    private val clearButton: ActionButton = with(CopilotIcons.CopilotEdits.ClearWorkingSet) {
        actionButton(object : AnAction("Clear Working Set", "Clear working set", this) {
            // The action runs on the EDT because it touches Swing state through the view model.
            override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
            override fun actionPerformed(e: AnActionEvent) {
                vm.clearItems()
            }
        })
    }

    init {
        layout = BorderLayout()
        alignmentX = LEFT_ALIGNMENT
        border = BorderFactory.createEmptyBorder(0, 0, 5, 0)
        // Create a panel to hold the label.
        // Keep the panel itself small so the toolbar flexes freely.
        val labelPanel = JPanel(BorderLayout()).apply {
            add(label, BorderLayout.CENTER)
            border = JBUI.Borders.empty()
            // Prefer horizontal growth, keep original height
            preferredSize = Dimension(0, preferredSize.height)
        }

        // Keep the toolbar from shrinking below its preferred size
        toolbarPanel.minimumSize = toolbarPanel.preferredSize

        add(labelPanel, BorderLayout.CENTER)
        add(toolbarPanel, BorderLayout.EAST)

        // Add and remove events also refresh the label and count; update events only change which
        // toolbar buttons are shown.
        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemAdded) {
            onItemAdded()
        }
        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemRemoved) {
            onItemRemoved()
        }
        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemUpdated) { _, _ ->
            updateToolbar()
            revalidate()
            repaint()
        }
        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemUpdateResolved) {
            updateToolbar()
            revalidate()
            repaint()
        }
        // The label was built before the count was read, and the view model may already hold items
        // and pending updates.
        updateLabel()
        updateToolbar()
    }

    private fun getLabelText(): String {
        // Example: 0 gives "(0 file)", 1 gives "(1 file)" and 2 gives "(2 files)".
        return "Working set ($workingSetCount ${if (workingSetCount <= 1) "file" else "files"})"
    }

    private fun onItemAdded() {
        workingSetCount++
        updateLabel()
        updateToolbar()
        revalidate()
        repaint()
    }

    private fun onItemRemoved() {
        workingSetCount--
        updateLabel()
        updateToolbar()
        revalidate()
        repaint()
    }

    private fun updateLabel() {
        label.text = getLabelText()
        // The tooltip appears only once the count reaches the maximum; for example, with a maximum
        // of 10, a count of 9 clears it and a count of 10 shows it.
        this@HeaderPanel.toolTipText = if (workingSetCount < vm.maxItemsCount) {
            null
        } else {
            "Working set limit reached (maximum ${vm.maxItemsCount} files)"
        }
    }

    private fun updateToolbar() {
        // Rebuilding from empty keeps the order accept, discard, clear, and drops buttons whose
        // condition no longer holds.
        toolbarPanel.removeAll()
        if (vm.hasPendingUpdates) {
            toolbarPanel.add(acceptAllButton)
            toolbarPanel.add(discardAllButton)
        }
        if (vm.itemsCount > 0) {
            toolbarPanel.add(clearButton)
        }
        // Keep the min size aligned with current children
        toolbarPanel.minimumSize = toolbarPanel.preferredSize
        revalidate()
        repaint()
    }
}
