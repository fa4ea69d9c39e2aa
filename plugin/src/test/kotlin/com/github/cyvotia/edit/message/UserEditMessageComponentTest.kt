/*
 * Checks that UserEditMessageComponent, given the working set a question was sent with, shows a
 * count label and one FileEditReferenceComponent per file, titled with the file name from its url.
 */
package com.github.cyvotia.edit.message

import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.chat.window.find
import com.github.cyvotia.edit.message.workingSet.FileEditReferenceComponent
import com.github.cyvotia.edit.message.workingSet.FileEditReference
import com.github.cyvotia.edit.withEditSessions
import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.JLabel
import javax.swing.SwingUtilities

class UserEditMessageComponentTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `a question shows the files it was sent with, counted`() = withEditSessions(ProjectManager.getInstance().loadAndOpenProject(dir.path)) { manager ->
        val workingSet = listOf(FileEditReference("file:///src/A.kt"), FileEditReference("file:///src/B.kt"))
        // Built inside withEditSessions, which supplies the conversation service and disposes the
        // manager after the test.
        val question = UserEditMessageComponent(
            EditMessage(ChatMessageType.QUERY, GitHubUser("me"), "question", workingSet = workingSet),
            manager.currentEditSessionController.conversationService, manager.project,
        )

        // The working set is passed to setWorkingSetPanel, and the checks run after the EDT has
        // handled it.
        question.setWorkingSetPanel(workingSet)
        SwingUtilities.invokeAndWait {}

        // 2 is the size of workingSet.
        assertEquals(true, question.find<JLabel>().any { it.text == "2 files in the working set" })
        assertEquals(listOf("A.kt", "B.kt"), question.find<FileEditReferenceComponent>().map { it.text })
    }
}
