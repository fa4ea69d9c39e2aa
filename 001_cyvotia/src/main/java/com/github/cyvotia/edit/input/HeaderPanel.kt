package com.github.cyvotia.edit.input

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.edit.session.EditSessionController
import com.github.cyvotia.edit.settings.CopilotEditsUserSettings
import com.github.cyvotia.ui.component.actionButton
import com.github.cyvotia.util.DoNotAskOptionUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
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

internal class HeaderPanel(
    private val vm: CopilotEditInputWorkingSetViewModel,
    private val editSessionController: EditSessionController
) : JPanel() {
    private val label = JBLabel(getLabelText()).apply {
        // Zero preferred width lets a long label shrink instead of widening the header; the height
        // is kept.
        preferredSize = Dimension(0, preferredSize.height)
        verticalAlignment = SwingConstants.CENTER
    }

    /**
     * Starts at the view model's count and is then adjusted locally by one per add or remove
     * event.
     */
    private var workingSetCount = vm.itemsCount
    private var toolbarPanel = JPanel().apply { layout = FlowLayout(FlowLayout.RIGHT, 0, 0) }

    private val acceptAllButton = JButton("Accept All").apply {
        addActionListener {
            val settings = CopilotEditsUserSettings.getInstance()
            // The warning is skipped once the user ticks the do-not-ask option, which writes
            // straight into the user settings.
            val shouldShowWarning = !settings.suppressAcceptAllWarning

            if (shouldShowWarning) {
                val doNotAskOption = DoNotAskOptionUtils(
                    isDoNotAskOptionSelected = { settings.suppressAcceptAllWarning },
                    setDoNotAskOption = { settings.suppressAcceptAllWarning = it }
                )

                val userChoice: Int =
                    Messages.showDialog(
                        vm.project,
                        "AI-generated changes may be incorrect.\nPlease review them before saving.",
                        "Accept All Changes?",
                        arrayOf("Accept All", "Cancel"),
                        0,
                        Messages.getQuestionIcon(),
                        doNotAskOption
                    )

                // Messages.OK is 0, the index of "Accept All"; Cancel or closing the dialog aborts
                // without accepting.
                if (userChoice != Messages.OK) return@addActionListener
            }

            vm.acceptAllChanges()
        }
    }
    private val discardAllButton = JButton("Discard All").apply {
        addActionListener {
            val settings = CopilotEditsUserSettings.getInstance()
            val shouldShowWarning = !settings.suppressDiscardAllWarning

            if (shouldShowWarning) {
                val doNotAskOption = DoNotAskOptionUtils(
                    isDoNotAskOptionSelected = { settings.suppressDiscardAllWarning },
                    setDoNotAskOption = { settings.suppressDiscardAllWarning = it }
                )

                val userChoice: Int =
                    Messages.showDialog(
                        vm.project,
                        "This will remove all Copilot edits in ${vm.itemsCount} ${if (vm.itemsCount <= 1) "file" else "files"}.\nDo you still want to discard?",
                        "Discard All Changes?",
                        arrayOf("Yes, Discard", "Cancel"),
                        0,
                        Messages.getQuestionIcon(),
                        doNotAskOption
                    )

                // Only "Yes, Discard" (index 0) returns Messages.OK; anything else leaves the
                // changes.
                if (userChoice != Messages.OK) return@addActionListener
            }

            vm.discardAllChanges()
        }
    }

    private val clearButton =
        actionButton(
            object : AnAction(
                "Clear Working Set",
                "Clear working set",
                CopilotIcons.CopilotEdits.ClearWorkingSet
            ) {
                override fun getActionUpdateThread() = ActionUpdateThread.EDT

                override fun actionPerformed(event: AnActionEvent) {
                    // Empties both the session's working set and the view model, so the two stay
                    // consistent.
                    editSessionController.currentWorkingSet.removeAll { true }
                    vm.clearItems()
                }
            }
        )

    init {
        layout = BorderLayout()
        alignmentX = LEFT_ALIGNMENT
        border = BorderFactory.createEmptyBorder(0, 0, 5, 0)

        val labelPanel = JPanel(BorderLayout()).apply {
            add(label, BorderLayout.CENTER)
            border = JBUI.Borders.empty()
            preferredSize = Dimension(0, preferredSize.height)
        }

        // Minimum size tracks the preferred size so the buttons keep their width; updateToolbar
        // resets it after each rebuild.
        toolbarPanel.minimumSize = toolbarPanel.preferredSize

        add(labelPanel, BorderLayout.CENTER)
        add(toolbarPanel, BorderLayout.EAST)

        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemAdded) {
            onItemAdded()
        }

        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemRemoved) {
            onItemRemoved()
        }

        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemUpdated) {
            updateToolbar()
            revalidate()
            repaint()
        }

        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemUpdateResolved) {
            updateToolbar()
            revalidate()
            repaint()
        }
    }

    /**
     * 1 item gives "Working set (1 file)", 4 gives "Working set (4 files)".
     */
    private fun getLabelText() =
        "Working set (${workingSetCount} ${if (workingSetCount <= 1) "file" else "files"})"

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
    }

    /**
     * Rebuilt from scratch on each event: accept/discard only while updates are pending, clear
     * only when the set is non-empty.
     */
    private fun updateToolbar() {
        toolbarPanel.removeAll()
        if (vm.hasPendingUpdates) {
            toolbarPanel.add(acceptAllButton)
            toolbarPanel.add(discardAllButton)
        }
        if (vm.itemsCount > 0) {
            toolbarPanel.add(clearButton)
        }
        toolbarPanel.minimumSize = toolbarPanel.preferredSize
        revalidate()
        repaint()
    }
}
