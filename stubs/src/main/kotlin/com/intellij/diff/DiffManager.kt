// Stand-in for the host IDE's DiffManager: shows a diff request in a frame of its own.
package com.intellij.diff

import com.intellij.diff.requests.DiffRequest
import com.intellij.openapi.project.Project
import java.awt.GraphicsEnvironment
import javax.swing.JFrame
import javax.swing.WindowConstants

class DiffManager private constructor() {
    /** Opens a frame with the diff; returns it, or null without a display. */
    fun showDiff(project: Project?, request: DiffRequest, hints: DiffDialogHints): JFrame? {
        if (GraphicsEnvironment.isHeadless()) return null
        return JFrame(request.title ?: "Diff").apply {
            defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
            contentPane.add(DiffPanel(project, request))
            setSize(1000, 700)
            setLocationRelativeTo(null)
            isVisible = true
        }
    }

    companion object {
        private val instance = DiffManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
