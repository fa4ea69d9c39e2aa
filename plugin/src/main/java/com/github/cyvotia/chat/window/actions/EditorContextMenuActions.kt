/*
 * Adds a GitHub Copilot popup group to the project view, editor and editor tab context menus, and
 * later fills it with slash command actions built from prompt templates. Construction subscribes
 * to template updates before register builds the group. The template handler then finds the group
 * in each menu by its title text, so if the group is missing when templates arrive, nothing is
 * added. The group is added to a menu only when no group with that title is already there.
 */
package com.github.cyvotia.chat.window.actions

import com.github.cyvotia.CopilotIcons
import com.github.cyvotia.chat.actions.SlashCommandAction
import com.github.cyvotia.chat.conversation.agent.rpc.command.ConversationPromptTemplate
import com.github.cyvotia.chat.inline.OpenInlineChatAction
import com.github.cyvotia.chat.input.prompt.templates.ChatPromptTemplateListener
import com.github.cyvotia.chat.references.ReferenceAction
import com.github.cyvotia.edit.workingSet.WorkingSetAction
import com.github.cyvotia.platform.utils.appendSection
import com.github.cyvotia.platform.utils.prependSection
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup

internal class EditorContextMenuActions private constructor(
    val log: Logger = GitHubLogger(EditorContextMenuActions::class.java)
) {

    companion object {
        private const val GITHUB_COPILOT = "GitHub Copilot"

        fun register() {
            EditorContextMenuActions().registerChatActions()
        }
    }

    init {
        ChatPromptTemplateListener.register { promptTemplates ->
            onPromptTemplates(promptTemplates)
        }
    }

    private fun registerChatActions() {
        try {
            val copilotActionGroup = DefaultActionGroup(GITHUB_COPILOT, /*popup*/true).apply {
               templatePresentation.icon = CopilotIcons.COPILOT
            }
            // The chat tool window activation action is added only if it is registered under this
            // id. If it is missing, that entry and its separator are simply left out.
            val chatAction = ActionManager.getInstance().getAction("ActivateGitHubCopilotChatToolWindow")
            if (chatAction != null) {
                copilotActionGroup.addSeparator()
                copilotActionGroup.add(chatAction)
            }
            copilotActionGroup.addSeparator()
            copilotActionGroup.add(ReferenceAction())
            copilotActionGroup.add(WorkingSetAction())
            copilotActionGroup.addSeparator()
            copilotActionGroup.add(OpenInlineChatAction())
            addGitHubCopilotActionGroup("ProjectViewPopupMenu", copilotActionGroup)
            addGitHubCopilotActionGroup("EditorPopupMenu", copilotActionGroup)
            addGitHubCopilotActionGroup("EditorTabPopupMenu", copilotActionGroup)
        } catch (e: Exception) {
            log.warn("Failed to register right click entry points", e)
        }
    }

    private fun onPromptTemplates(promptTemplates: Map<String, ConversationPromptTemplate>) {
        // Only templates whose scopes include editor become menu entries. Each one shows its short
        // description and runs the template id as a slash command.
        val slashCommandActions = promptTemplates.values.filter { it.scopes.contains("editor") }
            .map { template ->
                SlashCommandAction(
                    text = template.shortDescription,
                    slashCommand = template.id
                )
            }
        // An empty result makes no change, so no empty section is added.
        if (slashCommandActions.isNotEmpty()) {
            addToGitHubActionGroup("ProjectViewPopupMenu", slashCommandActions)
            addToGitHubActionGroup("EditorPopupMenu", slashCommandActions)
            addToGitHubActionGroup("EditorTabPopupMenu", slashCommandActions)
        }
    }

    private fun addGitHubCopilotActionGroup(target: String, actionGroup: DefaultActionGroup) {
        ActionManager.getInstance().getAction(target)?.let {
            // Checking by title keeps a repeat call from adding a second Copilot group to the same
            // menu.
            if ((it as DefaultActionGroup).childActionsOrStubs.none { action ->
                    action is DefaultActionGroup && action.templatePresentation.text == GITHUB_COPILOT
            }) {
                it.appendSection(actionGroup)
            }
        }
    }

    /**
     * With the default prepend, the actions are passed to prependSection rather than
     * appendSection. If the menu or the Copilot group is missing, nothing happens.
     */
    private fun addToGitHubActionGroup(groupName: String, actions: List<AnAction>, prepend: Boolean = true) {
        ActionManager.getInstance().getAction(groupName)?.let {
            (it as DefaultActionGroup).childActionsOrStubs.firstOrNull { action ->
                action is DefaultActionGroup && action.templatePresentation.text == GITHUB_COPILOT
            }?.let { copilotActionGroup ->
                if (prepend) {
                    (copilotActionGroup as DefaultActionGroup).prependSection(*actions.toTypedArray())
                } else {
                    (copilotActionGroup as DefaultActionGroup).appendSection(*actions.toTypedArray())
                }
            }
        }
    }

}
