/*
 * Editor action that opens the Copilot tool window for the current editor. update and
 * actionPerformed apply the same test: an editor is present and CopilotEditorManager reports it
 * available. The action is therefore enabled exactly when it would act, and it then asks
 * OpenCopilotToolWindowManager to open Copilot for that editor, passing true.
 */
package com.github.cyvotia.actions;

import com.github.cyvotia.editor.CopilotEditorManager;
import com.github.cyvotia.toolWindow.OpenCopilotToolWindowManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;

public class OpenCopilotAction extends AnAction implements CopilotAction {

    @NotNull
    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        e.getPresentation().setEnabled(editor != null && CopilotEditorManager.getInstance().isAvailable(editor));
    }

    @Override
    public boolean isDumbAware() {
        // Returning true lets the action run while the IDE is indexing, the same effect the other
        // action gets from implementing DumbAware.
        return true;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor == null || !CopilotEditorManager.getInstance().isAvailable(editor))
            return;
        OpenCopilotToolWindowManager.getInstance().openCopilot(editor, true);
    }

}
