package com.github.cyvotia.chat.contentExclusion

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.platform.utils.currentFile
import com.github.cyvotia.platform.utils.getUri
import com.github.cyvotia.platform.utils.subscribe
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBLabel
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * Tells the user, above the chat input, when the file open in the editor is kept from chat by
 * content exclusion; checked again whenever another editor of the project is selected.
 */
class ContentExclusionInfoPanel(
    project: Project,
    private val contentExclusionStatusService: ContentExclusionStatusService = ContentExclusionStatusService(),
) : JPanel(BorderLayout()) {
    private val notice = JBLabel(CopilotBundle.get("copilot.chat.contentExclusion.current.file"))

    init {
        isOpaque = false
        add(notice, BorderLayout.CENTER)
        showNoticeFor(project.currentFile)
        project.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
            override fun selectionChanged(event: FileEditorManagerEvent) = showNoticeFor(event.newFile)
        })
    }

    private fun showNoticeFor(file: VirtualFile?) {
        notice.isVisible = file?.let { contentExclusionStatusService.isExcluded(it.getUri()) } == true
    }
}
