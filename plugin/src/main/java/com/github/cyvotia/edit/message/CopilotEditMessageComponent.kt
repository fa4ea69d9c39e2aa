package com.github.cyvotia.edit.message

import com.github.cyvotia.edit.conversation.ConversationService
import com.github.cyvotia.edit.session.EditSessionController
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.BoxLayout
import javax.swing.JPanel

/**
 * The view of an answer: its text is typed out as it comes in, and the files it changes are shown
 * as buttons below it.
 */
class CopilotEditMessageComponent(
    message: EditMessage,
    conversationService: ConversationService,
    project: Project,
) : EditMessageComponent(message, conversationService, project) {
    val typeWriter = TypeWriter { super.updateContent(it) }

    private val fileReferences = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
        isOpaque = false
    }

    init {
        messagePanel.add(fileReferences, BorderLayout.SOUTH)
    }

    override fun updateContent(content: String) {
        typeWriter.type(content)
    }

    fun addFileReference(basename: String, uri: String) {
        editMessage.content.add(EditMessageContent.FileReference(basename, uri))
        fileReferences.add(FileButtonComponent(basename, uri, project, conversationService.sessionController as? EditSessionController))
        fileReferences.revalidate()
    }
}
