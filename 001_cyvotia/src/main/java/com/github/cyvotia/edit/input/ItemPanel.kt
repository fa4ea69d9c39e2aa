package com.github.cyvotia.edit.input

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.edit.session.EditSessionController
import com.github.cyvotia.style.Style
import com.github.cyvotia.ui.component.actionButton
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.util.PsiUtilCore
import com.intellij.ui.JBColor
import com.intellij.ui.components.ActionLink
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Font
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * One row of the working set for a single file. It shows only the remove button until the file has
 * pending changes.
 */
private class ItemPanel(private val vm: CopilotEditInputWorkingSetViewModel, private val editSessionController: EditSessionController, val file: VirtualFile) : JPanel() {
    private val filePanel = JPanel().also { it.layout = BorderLayout(0, 0) }
    private val buttonsPanel = JPanel().also { it.layout = FlowLayout(FlowLayout.RIGHT, 0, 0) }

    private val removeButton =
        actionButton(object : AnAction("Remove File...", "Remove file from working set", CopilotIcons.CopilotEdits.RemoveWorkingItem) {
            override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
            override fun actionPerformed(event: AnActionEvent) {
                vm.removeItem(file)
                // Drops the file from both the view model and the session's working set so the two
                // stay in step.
                editSessionController.currentWorkingSet.remove(file)
            }
        })

    private val acceptButton =
        actionButton(object : AnAction("Accept", "Accept changes", AllIcons.Actions.Checked) {
            override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

            override fun actionPerformed(event: AnActionEvent) {
                vm.acceptChanges(file)
            }
        })

    private val discardButton =
        actionButton(object : AnAction("Discard", "Discard changes", AllIcons.Actions.Undo) {
            override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
            override fun actionPerformed(event: AnActionEvent) {
                vm.discardChanges(file)
            }
        })

    private val diffButton =
        actionButton(object : AnAction("Diff", "Show changes", AllIcons.Actions.Diff) {
            override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
            override fun actionPerformed(event: AnActionEvent) {
                vm.showDiff(file)
            }
        })

    private val fileNameLink =
        ActionLink(file.name) {
            FileEditorManager.getInstance(vm.project).openFile(file, true)
        }.apply {
            border = Style.Borders.workingSetPathBorder
        }

    /**
     * Null when the file has no parent. In that case no path panel is added and the name fills the
     * row.
     */
    private val pathLink = file.parent?.let {
        ActionLink(it.presentableUrl) {
            FileEditorManager.getInstance(vm.project).openFile(file, true)
        }.apply {
            foreground = JBColor.namedColor("Component.infoForeground", Style.Colors.GREY)
            border = Style.Borders.workingSetPathBorder
        }
    }

    private val statusDot = JLabel("●").apply {
        foreground = JBColor.namedColor("Component.infoForeground", Style.Colors.GREY)
        font = font.deriveFont(8f)
        isVisible = false
        border = Style.Borders.workingSetStatusDotBorder
    }

    init {
        layout = BorderLayout()
        alignmentX = LEFT_ALIGNMENT

        // The full path is used as the tooltip for both the name and path areas, since either may
        // be cut off.
        val tooltip = file.path

        val icon = PsiUtilCore.getPsiFile(vm.project, file).getIcon(0)

        val leftPanel = JPanel(FlowLayout(FlowLayout.LEFT, 2, 0)).apply {
            add(statusDot)
            add(JLabel(icon))
            add(fileNameLink)
            toolTipText = tooltip
        }

        filePanel.add(leftPanel, BorderLayout.WEST)

        pathLink?.let { filePanel.add(JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
            isOpaque = false
            add(it)
            toolTipText = tooltip
        }, BorderLayout.CENTER) }

        buttonsPanel.add(removeButton)
        // Pins the width to the remove-button layout so BorderLayout cannot squeeze the buttons
        // out when the path is long.
        buttonsPanel.minimumSize = buttonsPanel.preferredSize

        add(filePanel, BorderLayout.CENTER)
        add(buttonsPanel, BorderLayout.EAST)

        // Events for other files are ignored. A pending update turns the row bold and opaque,
        // shows the dot and offers accept, discard and diff.
        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemUpdated) {
            if (it == file) {
                fileNameLink.font = Font(fileNameLink.font.name, Font.BOLD, fileNameLink.font.size)
                statusDot.isVisible = true
                isOpaque = true
                // Clearing first keeps repeated updates from adding the buttons twice. Remove is
                // added last so it stays rightmost.
                buttonsPanel.removeAll()
                buttonsPanel.add(acceptButton)
                buttonsPanel.add(discardButton)
                buttonsPanel.add(diffButton)
                buttonsPanel.add(removeButton)
                // Children changed, so layout must be recomputed before repainting.
                revalidate()
                repaint()
            }
        }

        // Returns the row to its initial, remove-only state.
        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemUpdateResolved) {
            if (it == file) {
                fileNameLink.font = Font(fileNameLink.font.name, Font.PLAIN, fileNameLink.font.size)
                statusDot.isVisible = false
                isOpaque = false
                buttonsPanel.removeAll()
                buttonsPanel.add(removeButton)
                revalidate()
                repaint()
            }
        }
    }
}
