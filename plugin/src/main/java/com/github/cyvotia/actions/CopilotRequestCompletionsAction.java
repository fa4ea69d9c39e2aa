/*
 * Editor action that lets the user ask for completions on demand. update enables it only when an
 * editor is present and is the selected one. actionPerformed repeats that check, also requires
 * CopilotEditorManager to report the editor available, and then reports the editor to the manager
 * as modified with the Manual request type.
 */
package com.github.cyvotia.actions;

import com.github.cyvotia.editor.CompletionRequestType;
import com.github.cyvotia.editor.CopilotEditorManager;
import com.github.cyvotia.editor.CopilotEditorUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class CopilotRequestCompletionsAction extends AnAction implements DumbAware, CopilotAction {

    @NotNull
    @Override
    public ActionUpdateThread getActionUpdateThread() {
        // update runs on the event dispatch thread, so the editor checks there can be made
        // directly.
        return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        e.getPresentation().setEnabled(editor != null && CopilotEditorUtil.isSelectedEditor(editor));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        CopilotEditorManager editorManager = CopilotEditorManager.getInstance();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        // The enabled state set in update can be stale by the time the action fires, so the editor
        // is checked again here. Availability is tested only here, so an enabled action can still
        // do nothing.
        if (editor == null || !CopilotEditorUtil.isSelectedEditor(editor) || !editorManager.isAvailable(editor))
            return;
        editorManager.editorModified(editor, CompletionRequestType.Manual);
    }

}
