/*
 * Editor popup action that opens inline chat on an editor. It is disabled for files that the
 * content exclusion service reports as excluded.
 */
package com.github.cyvotia.chat.inline

import com.github.cyvotia.CopilotBundle
import com.github.cyvotia.chat.contentExclusion.ContentExclusionStatusService
import com.github.cyvotia.platform.utils.getUri
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager

class OpenInlineChatAction : AnAction(CopilotBundle.get("copilot.chat.inline.feature.title"),
    CopilotBundle.get("copilot.chat.inline.open.action.description"),
        AllIcons.General.Add
) {
    /**
     * Update, which runs the exclusion check, is called on a background thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
    override fun actionPerformed(anActionEvent: AnActionEvent) {
        val project = anActionEvent.project ?: return
        // Uses the event's "editor" data first, then the project's selected text editor; with no
        // project or no editor, nothing happens.
        val editor: Editor = anActionEvent.dataContext.getData("editor") as Editor? ?: FileEditorManager.getInstance(project).selectedTextEditor ?: return
        InlineChatService.openInlineChat(editor)
    }

    override fun update(anActionEvent: AnActionEvent) {
        // Visible only where the place name contains the editor popup place.
        anActionEvent.presentation.isVisible = anActionEvent.place.contains(ActionPlaces.EDITOR_POPUP)
        val virtualFile = anActionEvent.getData(LangDataKeys.VIRTUAL_FILE)
        // Without a file, an empty string is passed to the exclusion check.
        val uri = virtualFile?.getUri() ?: ""
        anActionEvent.presentation.isEnabled = !ContentExclusionStatusService().isExcluded(uri)
        super.update(anActionEvent)
    }
}
