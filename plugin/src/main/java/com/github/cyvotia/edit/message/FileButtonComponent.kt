/*
 * Builds a panel holding a single link-styled button for one file, with the icon looked up from
 * the file's URI and name. Clicking the button runs handleButtonClick, which tries three things in
 * order. If an edit session controller is present and its working set has a file matching the
 * filename with pending changes, it shows that file's diff. If the file is in the working set
 * without changes, it opens it through openFileOrShowDiff. Otherwise it opens the file straight
 * from the URI.
 */
package com.github.cyvotia.edit.message

import com.github.cyvotia.edit.session.EditSessionController
import com.github.cyvotia.platform.utils.FileUtil
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.platform.utils.toVirtualFileByUrl
import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import com.intellij.util.application
import java.awt.Cursor
import java.awt.FlowLayout
import java.awt.Font
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.SwingConstants

/**
 * Clickable component that shows a file icon and name; clicking it shows the
 * file's diff or opens the file.
 */
class FileButtonComponent(
    private val filename: String,
    private val uri: String,
    private val project: Project,
    private val editSessionController: EditSessionController?,
    private val log: Logger = GitHubLogger(FileButtonComponent::class.java)
) : JPanel() {

    /**
     * Assigned once in init and added as the panel's only child.
     */
    private val fileButton: JButton

    init {
        // Panel setup
        layout = FlowLayout(FlowLayout.LEFT, 0, 0)
        isOpaque = false
        border = BorderFactory.createEmptyBorder(8, 0, 8, 12)

        // If the URI cannot be resolved, the warning is logged and file becomes null, so the icon
        // lookup below still runs with just the filename.
        val file = try {
            uri.toVirtualFileByUrl()
        } catch (e: Exception) {
            log.warn("Unable to get virtual file: $uri", e)
            null
        }

        // The icon lookup is wrapped in a read action so it can read the platform's file model
        // from this thread.
        val fileIcon: Icon = application.runReadAction<Icon> { FileUtil.getFileIcon(project, file, filename) }

        fileButton = JButton(filename, fileIcon).apply {
            // Button appearance configuration
            isOpaque = false
            isBorderPainted = false
            isContentAreaFilled = false

            // Layout and behavior
            isFocusPainted = false
            toolTipText = "Navigate to file"
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
            // The listener runs on every click and always looks up the working set again, so it
            // sees the session's current files.
            addActionListener { handleButtonClick() }
            horizontalAlignment = SwingConstants.LEFT

            // Styling - border padding
            border = BorderFactory.createEmptyBorder(2, 6, 2, 6)

            // Use JetBrains theme colors
            foreground = JBColor.namedColor("Link.activeForeground", JBColor.blue)
            font = font.deriveFont(Font.BOLD)
        }

        add(fileButton)
    }

    private fun handleButtonClick() {
        try {
            // Check if file has changes and open diff, otherwise try to navigate to source file
            if (editSessionController != null) {
                val file =
                    FileUtil.findFileInWorkingSet(
                        editSessionController.workingSetViewModel.workingSetFiles,
                        filename
                    )
                // hasChanges is false whenever no working-set file matches the filename, so an
                // unmatched name never reaches showDiff.
                val hasChanges =
                    file != null &&
                        editSessionController.workingSetViewModel.documentService.hasChanges(
                            file
                        )

                if (hasChanges) {
                    val file =
                        FileUtil.findFileInWorkingSet(
                            editSessionController.workingSetViewModel.workingSetFiles,
                            filename
                        )!!
                    editSessionController.workingSetViewModel.documentService.showDiff(file)
                    return
                }
            }

            // Try to find the file in the working set
            val workingSetFile =
                editSessionController?.let {
                    FileUtil.findFileInWorkingSet(
                        editSessionController.workingSetViewModel.workingSetFiles,
                        filename
                    )
                }

            // This point is reached only when there is no controller or the matched file has no
            // changes, which is why hasChanges is passed as false.
            if (editSessionController != null && workingSetFile != null) {
                // File is in working set, use openFileOrShowDiff
                val file =
                    FileUtil.findFileInWorkingSet(
                        editSessionController.workingSetViewModel.workingSetFiles,
                        filename
                    )!!
                FileUtil.openFileOrShowDiff(project, file, hasChanges = false) {}
            } else {
                // File not in working set, open from URI
                val success = FileUtil.openFileFromUri(project, uri)
                // Opening from the URI reports failure by returning false, and that is logged
                // rather than thrown.
                if (!success) {
                    log.warn("Unable to open file: $uri")
                }
            }
        } catch (e: Exception) {
            // Any exception from lookup or opening is caught and logged here, so a click never
            // lets the error escape into the Swing event thread.
            log.warn("Unable to open file: $uri", e)
        }
    }
}
