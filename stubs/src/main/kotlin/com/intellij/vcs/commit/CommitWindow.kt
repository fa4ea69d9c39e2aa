// Stand-in for the host IDE's commit dialog: the project's changes (ChangeListManager's, unversioned files too) in a
// list to tick, all ticked at first, and the commit message field under the toolbar of the host group
// Vcs.MessageActionGroup, whose actions find the dialog's workflow handler (its UI gives the ticked changes) and the
// message field in their data context. show() opens it in a window of its own; the launcher's File menu does so.
package com.intellij.vcs.commit

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ChangeListManager
import com.intellij.openapi.vcs.changes.CurrentContentRevision
import com.intellij.openapi.vcs.ui.CommitMessage
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSplitPane

class CommitWindow(project: Project) : JPanel(BorderLayout()), DataProvider, CommitWorkflowUi {
    private val message = CommitMessage()
    private val handler = object : AbstractCommitWorkflowHandler<CommitWindow, CommitWorkflowUi>(this, this) {}
    private val changes = LinkedHashMap<JCheckBox, Change>()

    override val includedChanges: List<Change> get() = changes.filterKeys { it.isSelected }.values.toList()

    init {
        val manager = ChangeListManager.getInstance(project)
        val base = "${project.basePath}/"
        for (change in manager.allChanges) {
            val kind = if (change.beforeRevision == null) "added" else if (change.afterRevision == null) "deleted" else "modified"
            val file = (change.afterRevision ?: change.beforeRevision)!!.file
            changes[JCheckBox("${file.path.removePrefix(base)} ($kind)", true)] = change
        }
        for (file in manager.unversionedFilesPaths) {
            changes[JCheckBox("${file.path.removePrefix(base)} (unversioned)", true)] = Change(null, CurrentContentRevision(file))
        }
        val list = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            changes.keys.forEach(::add)
        }
        val toolbar = JPanel(FlowLayout(FlowLayout.LEFT))
        val group = ActionManager.getInstance().getAction("Vcs.MessageActionGroup") as ActionGroup
        for (action in group.getChildren(null)) toolbar.add(ActionButtonWithText(action, null, "Vcs.MessageActionGroup", Dimension(24, 24)))
        val bottom = JPanel(BorderLayout()).apply {
            add(toolbar, BorderLayout.NORTH)
            add(message, BorderLayout.CENTER)
        }
        add(JSplitPane(JSplitPane.VERTICAL_SPLIT, JScrollPane(list), bottom).apply { resizeWeight = 0.5 }, BorderLayout.CENTER)
    }

    override fun getData(dataId: String): Any? = when (dataId) {
        VcsDataKeys.COMMIT_WORKFLOW_HANDLER.name -> handler
        VcsDataKeys.COMMIT_MESSAGE_CONTROL.name -> message
        else -> null
    }

    companion object {
        fun show(project: Project) = JFrame("Commit - ${project.name}").apply {
            contentPane.add(CommitWindow(project))
            size = Dimension(700, 500)
            setLocationRelativeTo(null)
            isVisible = true
        }
    }
}
