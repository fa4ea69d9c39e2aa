package com.github.cyvotia.edit.message

import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.edit.message.workingSet.FileEditReferenceComponent
import com.github.cyvotia.edit.message.workingSet.FileEditReference
import com.github.cyvotia.edit.session.EditSessionManager
import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.io.File
import javax.swing.JLabel
import javax.swing.SwingUtilities

class UserEditMessageComponentTest {
    @TempDir
    lateinit var dir: File

    private fun Component.all(): List<Component> = listOf(this) + ((this as? Container)?.components?.flatMap { it.all() }.orEmpty())

    @Test
    fun `a question shows the files it was sent with, counted`() {
        val project = ProjectManager.getInstance().loadAndOpenProject(dir.path)
        val manager = EditSessionManager(project, GitHubUser("me"))
        try {
            val workingSet = listOf(FileEditReference("file:///src/A.kt"), FileEditReference("file:///src/B.kt"))
            val question = UserEditMessageComponent(
                EditMessage(ChatMessageType.QUERY, GitHubUser("me"), "question", workingSet = workingSet),
                manager.currentEditSessionController.conversationService, project,
            )

            question.setWorkingSetPanel(workingSet)
            SwingUtilities.invokeAndWait {}

            val components = question.all()
            assertEquals(true, components.filterIsInstance<JLabel>().any { it.text == "2 files in the working set" })
            assertEquals(listOf("A.kt", "B.kt"), components.filterIsInstance<FileEditReferenceComponent>().map { it.text })
        } finally {
            manager.dispose()
        }
    }
}
