/*
 * A tool window factory that builds the chat window for each tool window through
 * CopilotChatToolWindow. When the factory instance is created, it also runs a fixed sequence of
 * service initialisations and action registrations.
 */
package com.github.cyvotia.chat.window

import com.github.cyvotia.chat.contentExclusion.ContentExclusionStatusService
import com.github.cyvotia.chat.conversation.agent.workspace.WorkspaceFileWatcher
import com.github.cyvotia.chat.inline.InlineChatGutterIcon
import com.github.cyvotia.chat.inline.InlineChatIntention
import com.github.cyvotia.chat.inline.status.CachingInlineChatStatusService
import com.github.cyvotia.chat.inline.status.InlineChatStatusService
import com.github.cyvotia.chat.input.prompt.templates.PromptTemplateService
import com.github.cyvotia.chat.window.actions.EditorContextMenuActions
import com.github.cyvotia.completion.context.provider.ContextProvider
import com.github.cyvotia.completion.context.provider.java.JavaContextProvider
import com.github.cyvotia.github.feature.FeatureFlagService
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory

internal class CopilotChatToolWindowFactory : ToolWindowFactory, DumbAware {
    /**
     * Adds nothing here, because all per-window setup goes through init below.
     */
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {}

    override fun init(toolWindow: ToolWindow) {
        CopilotChatToolWindow(toolWindow)
    }

    init {
        FeatureFlagService.init()
        InlineChatStatusService.init()
        CachingInlineChatStatusService.init()
        ContentExclusionStatusService.init()
        InlineChatIntention.register()
        InlineChatGutterIcon.register()
        WorkspaceFileWatcher.init()
        // EditorContextMenuActions.register subscribes to prompt templates in its constructor. It
        // must therefore run before PromptTemplateService.init, or the editor slash commands would
        // never reach the menus.
        EditorContextMenuActions.register()
        // After the menus listen for the templates, which are published once.
        PromptTemplateService.init()
        ContextProvider.register(JavaContextProvider)
    }
}
