package com.github.cyvotia.chat.actions

import com.github.cyvotia.chat.input.EntryPointListener
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Asks the project's chat the slash command ("/explain") about the code in the editor.
 */
class SlashCommandAction(text: String, private val slashCommand: String) : AnAction(text) {
    override fun actionPerformed(e: AnActionEvent) {
        EntryPointListener.onEntryPoint("/$slashCommand", e.project)
    }
}
