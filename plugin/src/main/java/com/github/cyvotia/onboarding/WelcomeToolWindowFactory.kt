/*
 * Fills the welcome guide's tool window with a single untitled content that shows the learn-more
 * page inside a scroll pane.
 */
package com.github.cyvotia.onboarding

import com.github.cyvotia.onboarding.pages.LearnMorePage
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.content.ContentFactory

/**
 * Fills the welcome guide's tool window with its page.
 */
class WelcomeToolWindowFactory : ToolWindowFactory, DumbAware {
    /**
     * Being DumbAware, the window can be built while the IDE is still indexing.
     */
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
        toolWindow.contentManager.addContent(ContentFactory.getInstance().createContent(JBScrollPane(LearnMorePage()), null, false))
    }
}
