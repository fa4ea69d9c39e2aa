/*
 * Tests how the promoter ranks the plugin's wrapper actions against the platform's
 * inline-completion actions in an editor context. While a request is in flight, every wrapper is
 * promoted and every platform action suppressed. With no request, only the direct-call wrapper is
 * promoted, while the other wrappers and the platform's call action are suppressed. Both calls get
 * one list with the platform actions first, and the expected results keep input order.
 */
package com.github.cyvotia.inline.actions

import com.github.cyvotia.inline.openEditor
import com.github.cyvotia.inline.openProject
import com.intellij.codeInsight.inline.completion.CallInlineCompletionAction
import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionHandler
import com.intellij.codeInsight.inline.completion.InlineCompletionProvider
import com.intellij.codeInsight.inline.completion.InlineCompletionProviderID
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.InsertInlineCompletionAction
import com.intellij.codeInsight.inline.completion.SwitchInlineCompletionVariantAction
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestion
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.awaitCancellation
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class CopilotInlineDelegatingActionsPromoterTest {
    @TempDir
    lateinit var dir: File

    /**
     * The order is relied on: index 5 is the direct-call wrapper and take(5) gives the rest.
     */
    private val wrappers = listOf(
        NextInlineCompletionSuggestionAction(), PrevInlineCompletionSuggestionAction(), ApplyInlineCompletionAction(),
        ApplyInlineCompletionWordAction(), ApplyInlineCompletionLineAction(), DirectCallInlineCompletionAction(),
    )
    /**
     * Index 3 is the platform's call action, the one suppressed when no request runs.
     */
    private val platform = listOf(
        SwitchInlineCompletionVariantAction.Next(), SwitchInlineCompletionVariantAction.Prev(), InsertInlineCompletionAction(),
        CallInlineCompletionAction(),
    )

    @Test
    fun `while a proposal is asked for, the wrappers win over the platform's actions, which are suppressed`() {
        val editor = openEditor(openProject(dir, "Main.txt" to "x"), "Main.txt")
        val pending = object : InlineCompletionProvider {
            override val id = InlineCompletionProviderID("pending")
            override fun isEnabled(event: InlineCompletionEvent) = true
            // awaitCancellation never returns a suggestion, so the request stays pending for the
            // whole test.
            override suspend fun getSuggestion(request: InlineCompletionRequest): InlineCompletionSuggestion = awaitCancellation()
        }
        val parent = Disposer.newDisposable()
        // Installing under a fresh disposable and invoking a direct call at offset 0 starts the
        // request; disposing the parent in finally removes what was installed under it.
        InlineCompletionHandler.install(editor, listOf(pending), parent)!!.invoke(InlineCompletionEvent.DirectCall(editor), 0)
        try {
            val context = SimpleDataContext(mapOf(CommonDataKeys.EDITOR.name to editor))
            val promoter = CopilotInlineDelegatingActionsPromoter()
            assertEquals(wrappers, promoter.promote(platform + wrappers, context))
            // suppress gets the same list as promote and returns exactly the platform actions.
            assertEquals(platform, promoter.suppress(platform + wrappers, context))
        } finally {
            Disposer.dispose(parent)
        }
    }

    @Test
    fun `without a proposal only the manual call wrapper is promoted, the other wrappers and the platform's call are suppressed`() {
        val editor = openEditor(openProject(dir, "Main.txt" to "x"), "Main.txt")
        val context = SimpleDataContext(mapOf(CommonDataKeys.EDITOR.name to editor))
        val promoter = CopilotInlineDelegatingActionsPromoter()
        assertEquals(listOf(wrappers[5]), promoter.promote(platform + wrappers, context))
        assertEquals(wrappers.take(5) + platform[3], promoter.suppress(platform + wrappers, context))
    }
}
