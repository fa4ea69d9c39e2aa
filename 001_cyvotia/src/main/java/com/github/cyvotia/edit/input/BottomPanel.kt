package com.github.cyvotia.edit.input

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.edit.session.EditSessionController
import com.github.cyvotia.edit.workingSet.WorkingSetPopupController
import com.github.cyvotia.ui.component.actionButtonWithText
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText
import java.awt.FlowLayout
import javax.swing.JPanel

internal class BottomPanel(
    private val vm: CopilotEditInputWorkingSetViewModel,
    private val editSessionController: EditSessionController,
): JPanel() {
    private val addButton: ActionButtonWithText = actionButtonWithText(
        object: AnAction("Add Files...", "Add files to working set", CopilotIcons.AddReference) {
            override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

            override fun actionPerformed(event: AnActionEvent) {
                // With no project in the event context there is nothing to open the popup for, so
                // the click is ignored.
                val project = event.project ?: return
                // Qualified this refers to the panel, not the anonymous action, so the popup is
                // anchored to the panel.
                WorkingSetPopupController(project, editSessionController).show(this@BottomPanel)
            }

        },
    )

    init {
        this.alignmentX = LEFT_ALIGNMENT
        // Zero horizontal and vertical gaps keep the add button flush with the left edge.
        this.layout = FlowLayout(FlowLayout.LEFT, 0, 0)

        add(addButton)
    }
}
