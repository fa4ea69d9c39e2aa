/*
 * A row holding one "Add Files..." button that opens a popup for adding files to the working set.
 * The button is enabled only while the view model's item count is below its maximum, and it
 * refreshes whenever the view model reports an item count change.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.edit.workingSet.WorkingSetPopupController
import com.github.cyvotia.ui.component.actionButtonWithText
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.project.DumbAwareAction

import java.awt.Component
import java.awt.FlowLayout

import javax.swing.JPanel

internal class BottomPanel(
    private val vm: CopilotEditInputWorkingSetViewModel,
) : JPanel() {
    private val addButton: ActionButtonWithText

    init {
        addButton = actionButtonWithText(object :
            DumbAwareAction("Add Files...", "Add files to working set", CopilotIcons.AddReference) {
            override fun getActionUpdateThread() = ActionUpdateThread.EDT

            override fun actionPerformed(event: AnActionEvent) {
                val project = event.project ?: return
                // The working set is passed as a lambda, so the controller reads it when it calls
                // the lambda, not when the controller is built.
                val controller = WorkingSetPopupController(project, {
                    vm.workingSetFiles
                })
                // The panel must sit inside a CopilotEditInputWorkingSetPanel, because the popup
                // is anchored to that panel's scroll pane.
                controller.show((parent as CopilotEditInputWorkingSetPanel).scrollPane)
            }

            override fun update(e: AnActionEvent) {
                // With a maximum of 10, a count of 9 keeps the button enabled, while a count of 10
                // disables it and shows the limit text.
                e.presentation.isEnabled = vm.itemsCount < vm.maxItemsCount
                if (e.presentation.isEnabled) {
                    e.presentation.description = "Add files to working set"
                } else {
                    e.presentation.description = "Working set limit reached (maximum ${vm.maxItemsCount} files)"
                }
            }
        }).apply {
            vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemCountChanged) {
                // The update runs on the EDT, which matches the update thread this action
                // declares.
                runInEdt {
                    this@apply.update()
                }
            }
        }

        alignmentX = Component.LEFT_ALIGNMENT
        layout = FlowLayout(FlowLayout.LEFT, 0, 0)
        add(addButton)
    }
}
