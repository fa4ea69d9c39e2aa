package com.github.cyvotia.edit.input

import com.github.cyvotia.edit.session.EditSessionController
import com.intellij.openapi.project.Project
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JPanel

class CopilotEditInputWorkingSetPanel(
    private val editSessionController: EditSessionController
) : JPanel() {
    /**
     * The view model is built per panel from the session's project, and all three sub-panels share
     * it.
     */
    val project: Project = editSessionController.editSessionManager.project
    val vm = CopilotEditInputWorkingSetViewModel(project)

    private val headerPanel = HeaderPanel(vm, editSessionController)
    private val itemListPanel = ItemListPanel(vm, editSessionController)
    private val bottomPanel = BottomPanel(vm, editSessionController)

    init {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        border = BorderFactory.createEmptyBorder(10, 10, 10, 10)

        // With Y_AXIS the order of add calls is the top-to-bottom order.
        add(headerPanel)
        add(itemListPanel)
        add(bottomPanel)
    }
}
