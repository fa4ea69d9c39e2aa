/*
 * Shows a working set as a header, a scrollable item list and a bottom panel, all sharing one view
 * model built from the project. When the view model reports an item count change, the scroll pane
 * is resized to the list's preferred size, capped at 300 by 150, and the panel lays itself out
 * again.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.edit.session.EditSessionController
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.BorderFactory
import javax.swing.JPanel
import javax.swing.JScrollPane

class CopilotEditInputWorkingSetPanel(val project: Project) : JPanel() {
    val vm = CopilotEditInputWorkingSetViewModel(project)
    private val headerPanel = HeaderPanel(vm)
    private val itemListPanel = ItemListPanel(vm)
    val scrollPane = JBScrollPane(itemListPanel).apply {
        isOpaque = false
        viewport.isOpaque = false
        border = JBUI.Borders.empty()
        horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
    }
    private val bottomPanel = BottomPanel(vm)

    constructor(editSessionController: EditSessionController) : this(
        editSessionController.editSessionManager.project
    )

    init {
        layout = BorderLayout()
        border = BorderFactory.createEmptyBorder(10, 10, 10, 10)

        // Caps the viewport size, for example a 420×90 list gives 300×90 and a 200×400 list gives
        // 200×150, with the rest scrolled vertically.
        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemCountChanged) {
            scrollPane.minimumSize = Dimension(
                itemListPanel.preferredSize.width.coerceAtMost(300),
                itemListPanel.preferredSize.height.coerceAtMost(150)
            )
            // Matching preferred to minimum makes BorderLayout size the center from the capped
            // value.
            scrollPane.preferredSize = scrollPane.minimumSize
            revalidate()
            repaint()
        }

        add(headerPanel, BorderLayout.NORTH)
        add(scrollPane, BorderLayout.CENTER)
        add(bottomPanel, BorderLayout.SOUTH)
    }
}
