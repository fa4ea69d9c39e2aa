package com.github.cyvotia.chat.contentExclusion

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.platform.utils.FileService
import com.github.cyvotia.platform.utils.getUri
import com.intellij.ui.components.JBLabel
import java.awt.BorderLayout
import java.awt.Graphics
import javax.swing.JPanel

/**
 * Tells the user, above the chat input, when the file open in the editor is kept from chat by
 * content exclusion; checked again whenever the chat is painted.
 */
class ContentExclusionInfoPanel(
    private val fileService: FileService = FileService(),
    private val contentExclusionStatusService: ContentExclusionStatusService = ContentExclusionStatusService(),
) : JPanel(BorderLayout()) {
    private val notice = JBLabel(CopilotBundle.get("copilot.chat.contentExclusion.current.file"))

    init {
        isOpaque = false
        add(notice, BorderLayout.CENTER)
    }

    override fun paintComponent(g: Graphics) {
        notice.isVisible = fileService.currentFile?.let { contentExclusionStatusService.isExcluded(it.getUri()) } == true
        super.paintComponent(g)
    }
}
