/*
 * Builds a transparent, borderless panel that stacks one component per file reference in a single
 * column stretched to the full width. References that are not file references get no component.
 * Each component is added inside runOnEdt, so adding it to the panel runs through that utility.
 */
package com.github.cyvotia.edit.message.workingSet

import com.github.cyvotia.platform.utils.runOnEdt
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.BorderFactory
import javax.swing.JPanel

class WorkingSetPanel(private val project: Project, references: List<EditReference>) :
    JPanel(GridBagLayout()) {

    private val gridBagConstraints = GridBagConstraints().apply {
        gridx = 0
        // RELATIVE places each added component in the row below the previous one, so rows follow
        // the order of the add calls.
        gridy = GridBagConstraints.RELATIVE
        fill = GridBagConstraints.HORIZONTAL
        weightx = 1.0
        insets = JBUI.insetsTop(4)
    }

    init {
        border = BorderFactory.createEmptyBorder()
        isOpaque = false

        references.forEach {
            when (it) {
                is FileEditReference -> addFileReference(it)
            }
        }
    }

    private fun addFileReference(reference: FileEditReference) =
        FileEditReferenceComponent(project, reference).let {
            runOnEdt {
                add(it, gridBagConstraints)
            }
        }
}
