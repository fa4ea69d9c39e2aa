/*
 * Checks the welcome guide in two ways. Its action, run in a project opened with the plugin's
 * plugin.xml registered, must make the tool window visible and show the learn-more page with
 * documentation and feedback links. A bare LearnMorePage must show or hide its sign-in link as
 * sign-in statuses are published on the message bus.
 */
package com.github.cyvotia.onboarding

import com.github.cyvotia.actions.CopilotWelcomeGuideAction
import com.github.cyvotia.chat.window.find
import com.github.cyvotia.edit.awaitTrue
import com.github.cyvotia.onboarding.pages.LearnMorePage
import com.github.cyvotia.status.CopilotAuthStatus
import com.github.cyvotia.status.CopilotStatus
import com.github.cyvotia.status.CopilotStatusListener
import com.github.cyvotia.status.CopilotStatusService
import com.intellij.launcher.PluginXml
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.wm.ToolWindowManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.EventQueue
import java.io.File

class WelcomeGuideTest {
    @TempDir
    lateinit var dir: File

    /**
     * The texts of the accessible links in the call-to-action section, in component order, so the
     * last entry is the last link shown.
     */
    private fun LearnMorePage.links() = callToActionSection.find<KeyboardAccessibleLink>().map { it.text }

    @Test
    fun `the welcome guide action shows the window plugin xml declares, with its learn-more page`() {
        // Registering plugin.xml before opening the project lets the lookup below find the tool
        // window it declares by its title; the !! fails the test if it is absent.
        PluginXml.register()
        val project = PluginXml.openProject(dir.path)

        // The data context carries the project, which the action needs to find its tool window.
        CopilotWelcomeGuideAction().actionPerformed(AnActionEvent.createFromDataContext("test", null, SimpleDataContext.getProjectContext(project)))

        val window = ToolWindowManager.getInstance(project).getToolWindow("Welcome to GitHub Copilot")!!
        assertTrue(window.isVisible)
        // single fails unless the window has exactly one content holding exactly one learn-more
        // page.
        val page = window.contentManager.contents.single().component.find<LearnMorePage>().single()
        assertTrue(page.links().any { "View documentation" in it } && page.links().any { "Feedback forum" in it })
    }

    @Test
    fun `the sign-in link shows only while the user is not signed in`() {
        lateinit var page: LearnMorePage
        EventQueue.invokeAndWait { page = LearnMorePage() }
        // The status the server gives first is published on the EDT; the test's statuses come after it.
        awaitTrue { CopilotStatusService.authStatus != CopilotAuthStatus.Unknown }
        // syncPublisher calls listeners on the publishing thread, so publishing inside
        // invokeAndWait updates the page on the EDT before the links are read.
        val status = ApplicationManager.getApplication().messageBus.syncPublisher(CopilotStatusListener.TOPIC)

        EventQueue.invokeAndWait { status.onCopilotStatus(CopilotStatus.NotSignedIn, null) }
        // Not signed in gives three links with Sign in last; once Ready, the count drops to two.
        assertEquals(3, page.links().size)
        assertTrue(page.links().last().contains("Sign in"))

        EventQueue.invokeAndWait { status.onCopilotStatus(CopilotStatus.Ready, null) }
        assertEquals(2, page.links().size)
    }
}
