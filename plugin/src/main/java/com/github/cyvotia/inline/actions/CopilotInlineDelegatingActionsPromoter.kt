/*
 * Decides which actions win when the plugin's inline completion actions and the platform's own
 * ones compete for the same shortcut. Both promote and suppress read the editor from the data
 * context and return an empty list when there is none. While the editor has an inline completion
 * session, the plugin's next, previous and apply wrappers are promoted and their platform
 * originals suppressed. With no session, the wrappers themselves are suppressed instead. The
 * direct call wrapper is promoted in either case, and the platform call action is suppressed when
 * both compete.
 */
package com.github.cyvotia.inline.actions

import com.intellij.codeInsight.inline.completion.CallInlineCompletionAction
import com.intellij.codeInsight.inline.completion.InsertInlineCompletionAction
import com.intellij.codeInsight.inline.completion.SwitchInlineCompletionVariantAction
import com.intellij.codeInsight.inline.completion.session.InlineCompletionContext
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPromoter
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext

internal class CopilotInlineDelegatingActionsPromoter : ActionPromoter {
    override fun promote(actions: List<AnAction>, context: DataContext): List<AnAction> {
        val promote = mutableListOf<AnAction>()
        val editor = CommonDataKeys.EDITOR.getData(context) ?: return emptyList()
        // A non-null context means a completion session is active; only then do the wrappers take
        // over navigation and insertion.
        if (InlineCompletionContext.getOrNull(editor) != null) {
            actions.filterIsInstance<NextInlineCompletionSuggestionAction>().forEach { promote.add(it) }
            actions.filterIsInstance<PrevInlineCompletionSuggestionAction>().forEach { promote.add(it) }
            actions.filterIsInstance<ApplyInlineCompletionAction>().forEach { promote.add(it) }
            actions.filterIsInstance<ApplyInlineCompletionWordAction>().forEach { promote.add(it) }
            actions.filterIsInstance<ApplyInlineCompletionLineAction>().forEach { promote.add(it) }
        }
        // Sits outside the session check, so the call wrapper ranks first even when no completion
        // is showing.
        actions.filterIsInstance<DirectCallInlineCompletionAction>().forEach { promote.add(it) }
        return promote
    }

    override fun suppress(actions: List<AnAction>, context: DataContext): List<AnAction> {
        val suppress = mutableListOf<AnAction>()
        val editor = CommonDataKeys.EDITOR.getData(context) ?: return emptyList()
        if (InlineCompletionContext.getOrNull(editor) != null)  {
            actions.getOriginalAction<NextInlineCompletionSuggestionAction, SwitchInlineCompletionVariantAction.Next> { suppress.add(it) }
            actions.getOriginalAction<PrevInlineCompletionSuggestionAction, SwitchInlineCompletionVariantAction.Prev> { suppress.add(it) }
            actions.getOriginalAction<ApplyInlineCompletionAction, InsertInlineCompletionAction> { suppress.add(it) }
            // The word and line originals are matched by their registered action id rather than by
            // class.
            actions.getOriginalAction<ApplyInlineCompletionWordAction>("InsertInlineCompletionWordAction") { suppress.add(it) }
            actions.getOriginalAction<ApplyInlineCompletionLineAction>("InsertInlineCompletionLineAction") { suppress.add(it) }
        } else {
            // Without a session the wrappers are hidden, leaving the key to the remaining
            // candidates.
            actions.filterIsInstance<NextInlineCompletionSuggestionAction>().forEach { suppress.add(it) }
            actions.filterIsInstance<PrevInlineCompletionSuggestionAction>().forEach { suppress.add(it) }
            actions.filterIsInstance<ApplyInlineCompletionAction>().forEach { suppress.add(it) }
            actions.filterIsInstance<ApplyInlineCompletionWordAction>().forEach { suppress.add(it) }
            actions.filterIsInstance<ApplyInlineCompletionLineAction>().forEach { suppress.add(it) }
        }
        actions.getOriginalAction<DirectCallInlineCompletionAction, CallInlineCompletionAction> { suppress.add(it) }
        return suppress
    }

    // Passes each original action of type TAction to block when a TWrapper action is among the candidates.
    private inline fun <reified TWrapper, reified TAction : AnAction> List<AnAction>.getOriginalAction(block: (TAction) -> Unit) {
        // An original is suppressed only while its wrapper is among the candidates, so it is not
        // hidden when the wrapper is absent.
        if (this.any { it is TWrapper }) {
            this.filterIsInstance<TAction>().forEach { block(it) }
        }
    }

    // Passes the action registered under id to block when it and a TWrapper action are among the candidates.
    private inline fun <reified TWrapper> List<AnAction>.getOriginalAction(
        id: String,
        block: (AnAction) -> Unit
    ) {
        if (this.any { it is TWrapper }) {
            // Matches the instance that ActionManager holds for id; an unregistered id gives null,
            // which no candidate equals.
            this.filter { it == ActionManager.getInstance().getAction(id) }.forEach { block(it) }
        }
    }
}
