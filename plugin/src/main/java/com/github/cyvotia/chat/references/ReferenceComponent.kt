/*
 * Renders a file reference as a chip holding the file icon, the file name and a close icon, on a
 * rounded background with a one-pixel rounded outline. At construction it asks the
 * content-exclusion service whether the file's URI is excluded. An excluded file gets a blocked
 * icon and a secondary-coloured name. Clicking the icon or the name opens the file in an editor.
 * Clicking the close icon, or an open that fails, passes this component to
 * ChatReferenceRemovalListener. The PSI manager comes from a supplied function, so the source of
 * the icon can be replaced.
 */
package com.github.cyvotia.chat.references

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.chat.contentExclusion.ContentExclusionStatusService
import com.github.cyvotia.platform.utils.getUri
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.github.cyvotia.style.Style
import com.intellij.icons.AllIcons
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import java.awt.Cursor
import java.awt.FlowLayout
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.geom.Path2D
import java.awt.geom.RoundRectangle2D
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel

class ReferenceComponent(
    val virtualFile: VirtualFile,
    val project: Project,
    val log: Logger = GitHubLogger(ReferenceComponent::class.java),
    val psiManagerProvider: () -> PsiManager = { PsiManager.getInstance(project) },
    private val contentExclusionsStatusService: ContentExclusionStatusService = ContentExclusionStatusService(),
) :
    JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)) {

    // Inside the anonymous MouseAdapter, plain `this` would be the adapter, so the listener is
    // handed `this@ReferenceComponent`, the whole chip, rather than the label or the adapter.
    private val close = JLabel(CopilotIcons.CloseSmall).apply {
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                ChatReferenceRemovalListener.onReferenceRemoval(this@ReferenceComponent)
            }
        })
    }

    init {
        border = BorderFactory.createEmptyBorder(5, 5, 5, 5)
        toolTipText = virtualFile.path
        // Exclusion is checked once, at creation, and nothing here refreshes it, so the icon and
        // the name colour keep the status from that moment.
        val isFileBlocked = checkIsFileBlocked()
        val icon = iconForFile(isFileBlocked)
        val iconLabel = JLabel(icon).apply {
            border = BorderFactory.createEmptyBorder(0, 0, 0, 5)
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        }
        // Both the icon and the name get the open listener, so either one opens the file; the
        // close label only triggers removal.
        addOpenFileListener(iconLabel)
        add(iconLabel)

        val referenceFileName = JLabel(virtualFile.name).apply {
            border = BorderFactory.createEmptyBorder(0, 0, 0, 2)
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
            if (isFileBlocked) {
                foreground = Style.Colors.SECONDARY_TEXT
            }
        }
        addOpenFileListener(referenceFileName)
        add(referenceFileName)

        // remove from references button
        this.add(close)
    }

    // A blocked file always shows the blocked icon. Otherwise the PSI file's icon is used with
    // flags 0, falling back to the plain text icon when no PSI file is found.
    private fun iconForFile(isBlocked: Boolean): Icon = when {
        isBlocked -> CopilotIcons.CopilotBlocked
        else -> psiManagerProvider().findFile(virtualFile)?.getIcon(0) ?: AllIcons.FileTypes.Text
    }

    fun checkIsFileBlocked() = contentExclusionsStatusService.isExcluded(virtualFile.getUri())

    private fun addOpenFileListener(label: JLabel) {
        label.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                try {
                    // If the returned array is null, `!!` throws, and the catch below treats that
                    // like any other failure: it logs a warning and removes the reference.
                    FileEditorManager.getInstance(project).openFile(virtualFile, true)!!
                } catch (e: Exception) {
                    log.warn("Unable to open file: ${virtualFile.path}")
                    ChatReferenceRemovalListener.onReferenceRemoval(this@ReferenceComponent)
                }
            }
        })
    }

    override fun paintComponent(g: Graphics) {
        // Drawing happens on a copy of the Graphics, so the antialiasing hint and colour don't
        // carry over to the child labels. The copy is disposed in finally even if filling throws.
        val g2d = g.create() as Graphics2D
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

        try {
            g2d.color = Style.Colors.InputArea.References.Background
            val borderPath = Path2D.Float(Path2D.WIND_EVEN_ODD).apply {
                append(
                    RoundRectangle2D.Float(
                        0f,
                        0f,
                        width.toFloat(),
                        height.toFloat(),
                        12f,
                        12f,
                    ),
                    false,
                )
            }
            g2d.fill(borderPath)
        } finally {
            g2d.dispose()
        }
    }

    override fun paintBorder(g: Graphics) {
        val g2d = g.create() as Graphics2D
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

        try {
            g2d.color = Style.Colors.InputArea.References.Border
            // With even-odd winding, the overlap of the outer shape (arc 12) and the inner shape
            // (inset by 1, arc 11) is left unfilled, leaving a one-pixel ring. For a 100×30 chip,
            // the outer shape spans 0..100 and the inner 1..99, so only the edge pixels are
            // painted. Overriding paintBorder replaces the empty border's painting, but its
            // 5-pixel insets still pad the layout.
            val borderPath = Path2D.Float(Path2D.WIND_EVEN_ODD).apply {
                append(
                    RoundRectangle2D.Float(
                        0f,
                        0f,
                        width.toFloat(),
                        height.toFloat(),
                        12f,
                        12f,
                    ),
                    false,
                )
                append(
                    RoundRectangle2D.Float(
                        1f,
                        1f,
                        width.toFloat() - 2,
                        height.toFloat() - 2,
                        11f,
                        11f,
                    ),
                    false,
                )
            }
            g2d.fill(borderPath)
        } finally {
            g2d.dispose()
        }
    }
}
