/*
 * Builds one row of the edit working set for a single file. The row shows a status dot, a file
 * icon, a file-name link, an optional relative-path link and a right-aligned button strip. Every
 * button and link forwards to the view model it is given, passing the row's own file. The row
 * switches between a pending state and a plain state by listening to the view model's ItemUpdated
 * and ItemUpdateResolved topics. Both handlers ignore events whose file differs, so each row
 * reacts only to its own file.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.platform.utils.FileUtil
import com.github.cyvotia.style.Style
import com.github.cyvotia.ui.component.actionButton
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.JBColor
import com.intellij.ui.components.ActionLink
import com.intellij.util.application

import java.awt.BorderLayout
import java.awt.Component
import java.awt.FlowLayout

import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel

internal class ItemPanel(
  private val vm: CopilotEditInputWorkingSetViewModel,
  val file: VirtualFile
) : JPanel() {
  private val filePanel: JPanel = JPanel().apply {
    layout = BorderLayout()
  }

  private val buttonsPanel: JPanel = JPanel().apply {
    layout = FlowLayout(FlowLayout.RIGHT, 0, 0)
  }

  /**
   * Each button action declares EDT as its update thread and calls the matching view-model method
   * with this row's file. The remove button appears in both states.
   */
  private val removeButton = actionButton(object : AnAction(
    "Remove File...",
    "Remove file from working set",
    CopilotIcons.CopilotEdits.RemoveWorkingItem
  ) {
    override fun getActionUpdateThread() = ActionUpdateThread.EDT

    override fun actionPerformed(event: AnActionEvent) {
      vm.removeItem(file)
    }
  })
  private val acceptButton = actionButton(object : AnAction("Accept", "Accept changes", AllIcons.Actions.Checked) {
    override fun getActionUpdateThread() = ActionUpdateThread.EDT

    override fun actionPerformed(event: AnActionEvent) { vm.acceptChanges(file) }
  })
  private val discardButton = actionButton(object : AnAction("Discard", "Discard changes", AllIcons.Actions.Undo) {
    override fun getActionUpdateThread() = ActionUpdateThread.EDT

    override fun actionPerformed(event: AnActionEvent) { vm.discardChanges(file) }
  })
  private val diffButton = actionButton(object : AnAction("Diff", "Show changes", AllIcons.Actions.Diff) {
    override fun getActionUpdateThread() = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) { vm.showDiff(file) }
  })

  /**
   * Passes whether the document service reports changes for this file, along with a lambda that
   * shows its diff, so the helper can choose between opening the file and showing its diff.
   */
  private val fileNameLink = ActionLink(file.name) {
    FileUtil.openFileOrShowDiff(vm.project, file, vm.documentService.hasChanges(file)) {
      vm.documentService.showDiff(file) }
  }.apply {
    border = Style.Borders.WorkingSetPathBorder
  }

  /**
   * The path link exists only when a relative path can be computed. Otherwise pathLink stays null
   * and no centre panel is added.
   */
  private val pathLink = FileUtil.getRelativePath(file)?.let {
    ActionLink(it) {
      FileUtil.openFileOrShowDiff(vm.project, file, vm.documentService.hasChanges(file)) {
        vm.documentService.showDiff(file)
      }
    }.apply {
      foreground = JBColor.namedColor("Component.infoForeground", Style.Colors.GREY)
      border = Style.Borders.WorkingSetPathBorder
      // Falls back to the raw VirtualFile path when no full path is found.
      val fullPath = FileUtil.getFullPath(file) ?: file.path
      toolTipText = fullPath
    }
  }

  /**
   * Stays hidden until an ItemUpdated event names this file.
   */
  private val statusDot = JLabel("●").apply {
    foreground = JBColor.namedColor("Component.infoForeground", Style.Colors.GREY)
    font = font.deriveFont(8f)
    isVisible = false
    border = Style.Borders.WorkingSetStatusDotBorder
  }

  init {
    layout = BorderLayout()
    alignmentX = Component.LEFT_ALIGNMENT

    filePanel.apply {
      val leftPanel = JPanel(FlowLayout(FlowLayout.LEFT, 2, 0)).apply {
        // The icon is looked up inside a read action, and the action's result is used as the label
        // icon.
        val icon = application.runReadAction<Icon> {
          FileUtil.getFileIcon(vm.project, file, file.name)
        }
        add(statusDot)
        add(JLabel(icon))
        add(fileNameLink)
      }

      add(leftPanel, BorderLayout.WEST)
      pathLink?.let {
        val pathPanel = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
          isOpaque = false
          add(it)
        }

        add(pathPanel, BorderLayout.CENTER) }
    }

    buttonsPanel.apply {
      add(removeButton)
      // The minimum width is taken from the remove-only strip and is not recomputed when the
      // pending buttons are added later.
      minimumSize = preferredSize
    }

    add(filePanel, BorderLayout.CENTER)
    add(buttonsPanel, BorderLayout.EAST)

    // While the file has pending edits, highlight it and offer accept/discard/diff actions
    vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemUpdated) { updatedFile, _ ->
      if (updatedFile == file) {
        // Builds a new Font from the current name and size, so only the style changes to bold.
        fileNameLink.font = java.awt.Font(fileNameLink.font.name, java.awt.Font.BOLD, fileNameLink.font.size)
        statusDot.isVisible = true
        isOpaque = true

        // The strip is cleared before it is refilled, so repeated ItemUpdated events for the same
        // file don't add duplicate buttons. The later revalidate and repaint make Swing lay out
        // and draw the new children.
        buttonsPanel.removeAll()
        buttonsPanel.add(acceptButton)
        buttonsPanel.add(discardButton)
        buttonsPanel.add(diffButton)
        buttonsPanel.add(removeButton)
        revalidate()
        repaint()
      }
    }

    vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemUpdateResolved) {
      if (it == file) {
        fileNameLink.font = java.awt.Font(fileNameLink.font.name, java.awt.Font.PLAIN, fileNameLink.font.size)
        statusDot.isVisible = false
        isOpaque = false

        // Restores the one-button strip that the row starts with.
        buttonsPanel.removeAll()
        buttonsPanel.add(removeButton)
        revalidate()
        repaint()
      }
    }
  }
}
