package com.github.cyvotia.edit.message.workingSet

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.net.URI
import javax.swing.JLabel

/**
 * A file a message was sent with, by its name; a click opens it when it is still there.
 */
class FileEditReferenceComponent(project: Project, reference: FileEditReference) : JLabel() {
    init {
        text = reference.uri.substringAfterLast('/')
        toolTipText = reference.uri
        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                VirtualFileManager.getInstance().findFileByUrl("file://" + URI(reference.uri).path)
                    ?.let { FileEditorManager.getInstance(project).openFile(it, true) }
            }
        })
    }
}
