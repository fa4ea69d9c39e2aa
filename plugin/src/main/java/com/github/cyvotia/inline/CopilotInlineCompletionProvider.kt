/*
 * Supplies ghost-text suggestions to the IntelliJ inline completion framework by fetching
 * completions from CopilotCompletionService after a short debounce. Each request is built inside a
 * read action and tied to the editor's inline completion session, so that it is disposed together
 * with the session. The service pushes results to a reactive subscriber, which hands them through
 * a rendezvous channel to a coroutine Flow that the provider collects. Every returned completion
 * becomes one variant, with per-variant user data that holds the raw completion and an optional
 * whitespace replacement for the insert handler. Rendering compares the first completion line with
 * the text around the cursor and emits skip elements for existing suffix text, then the remaining
 * lines as plain inserted text.
 */
package com.github.cyvotia.inline

import com.github.cyvotia.completions.CopilotCompletionService
import com.github.cyvotia.lang.agent.commands.InlineCompletionResult
import com.github.cyvotia.lang.agent.commands.InlineCompletionResult.InlineCompletion
import com.github.cyvotia.lang.agent.lsp.Range
import com.github.cyvotia.request.CompletionType
import com.github.cyvotia.request.EditorRequest
import com.github.cyvotia.request.LineInfo
import com.github.cyvotia.settings.CopilotApplicationSettings
import com.github.cyvotia.util.CopilotStringUtil
import com.intellij.codeInsight.inline.completion.DebouncedInlineCompletionProvider
import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionFontUtils
import com.intellij.codeInsight.inline.completion.InlineCompletionProviderID
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionGrayTextElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionSkipTextElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionTextElement
import com.intellij.codeInsight.inline.completion.session.InlineCompletionContext
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestion
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestionUpdateManager
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionVariant
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase


import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/**
 * Ghost-text inline completion provider for Copilot.
 *
 * Implements [DebouncedInlineCompletionProvider] with a 45 ms debounce delay and restarts on
 * [CopilotInlineCompletionEvent.Cycling] events.
 *
 * Supports multiple inline completion variants that the user can cycle through.
 */
class CopilotInlineCompletionProvider : DebouncedInlineCompletionProvider() {

    override val id = InlineCompletionProviderID("com.github.cyvotia.inline.CopilotInlineCompletionProvider")

    override suspend fun getDebounceDelay(request: InlineCompletionRequest): Duration =
        45.toDuration(DurationUnit.MILLISECONDS)

    override suspend fun getSuggestionDebounced(request: InlineCompletionRequest): InlineCompletionSuggestion {
        val completionService = CopilotCompletionService.getInstance()
        // Runs only when a variant's elements are built: it splits the insert text into lines and
        // turns them into skip and text elements for the request.
        val variantsBlock: suspend (FlowCollector<InlineCompletionElement>, EditorRequest, InlineCompletion) -> Unit =
            { collector, editorRequest, completion ->
                val lines = CopilotStringUtil.splitLines(completion.insertText).toList()
                createCompletionElements(collector, editorRequest, lines, completion.range)
            }
        // Runs eagerly once per completion, before its variant is built, so the data holder is
        // filled before the insert handler can read it.
        val variantDataInitializer = { editorRequest: EditorRequest,
                                       completion: InlineCompletion,
                                       data: UserDataHolderBase ->
            // Store the unmodified completion returned by Copilot.
            CopilotInlineCompletionVariantState.setRawCompletion(data, completion)

            // Completion for a blank line
            adjustLeadingWhitespaceIfNeed(editorRequest, completion, data)
        }

        // Suspends until the service closes the result channel, so the variants list is complete
        // before it is returned.
        val variants = fetchCompletions(completionService, request, variantsBlock, variantDataInitializer)
        return if (variants.isEmpty()) {
            InlineCompletionSuggestion.Empty
        } else {
            object : InlineCompletionSuggestion {
                override suspend fun getVariants(): List<InlineCompletionVariant> = variants
            }
        }
    }

    override fun isEnabled(event: InlineCompletionEvent): Boolean =
        CopilotInlineCompletionGate.isEnabled(event)

    /**
     * Controls whether an event restarts suggestion fetching.
     *
     * - Cycling events always restart.
     * - Lookup changes restart only when IDE completions are not shown.
     */
    override fun restartOn(event: InlineCompletionEvent): Boolean = when (event) {
        is CopilotInlineCompletionEvent.Cycling -> true
        is InlineCompletionEvent.LookupChange ->
            !CopilotApplicationSettings.settings().isShowIdeCompletions

        else -> super.restartOn(event)
    }

    override val insertHandler: CopilotInlineCompletionInsertHandler
        get() = CopilotInlineCompletionInsertHandler.INSTANCE

    override val suggestionUpdateManager: InlineCompletionSuggestionUpdateManager
        get() = CopilotInlineCompletionSuggestionUpdateManager.INSTANCE

    /**
     * Returns an empty list when no editor request can be made, or when the editor's inline
     * session is already disposed.
     */
    private suspend fun fetchCompletions(
        completionService: CopilotCompletionService,
        request: InlineCompletionRequest,
        flowCollectAction: suspend (FlowCollector<InlineCompletionElement>, EditorRequest, InlineCompletion) -> Unit,
        variantDataInitializer: (EditorRequest, InlineCompletion, UserDataHolderBase) -> Unit
    ): List<InlineCompletionVariant> {
        val editorRequest = readAction {
            completionService
                .createRequest(request.editor, request.endOffset, CompletionType.GhostText)
                ?.takeIf { newRequest ->
                    val context = InlineCompletionContext.getOrNull(newRequest.editor)
                    // If a session exists but tryRegister refuses the request's disposable (the
                    // session is already disposed), the request is disposed here and dropped, so
                    // no request outlives its session.
                    context == null || Disposer.tryRegister(context, newRequest.disposable) || run {
                        Disposer.dispose(newRequest.disposable)
                        false
                    }
                }
        } ?: return emptyList<InlineCompletionVariant>()

        // Remember the latest request for this editor.
        CopilotInlineCompletionState.setLastEditorRequest(request.editor, editorRequest)

        // Read after the request is stored; it tells the service whether this fetch serves a
        // cycling request and decides below whether the variants are rotated.
        val isProcessingCycling = CopilotInlineCompletionState.isProcessingCycling(request.editor)
        val variants = mutableListOf<InlineCompletionVariant>()
        val flow = fetchCompletions(completionService, editorRequest, isProcessingCycling)
        flow.collect { result ->
            result.items.forEach { completion ->
                val data = UserDataHolderBase()
                variantDataInitializer(editorRequest, completion, data)
                // Each completion gets its own data holder, so per-variant state such as the raw
                // completion never leaks between variants.
                variants += InlineCompletionVariant.build(data) {
                    flowCollectAction(this, editorRequest, completion)
                }
            }
        }

        // A Cycling event may carry a rotate function, which reorders the variants before they are
        // returned; other events leave them in service order.
        if (isProcessingCycling) {
            CopilotInlineCompletionState.completeCycling(request.editor)
            val rotateFunction = (request.event as? CopilotInlineCompletionEvent.Cycling)?.rotateFunction
            if (rotateFunction != null) {
                return rotateFunction(variants)
            }
        }
        // When more than one variant came back, the cycling state is also marked complete, even
        // when this fetch did not start as cycling.
        if (variants.size > 1) {
            CopilotInlineCompletionState.completeCycling(request.editor)
        }
        return variants
    }

    private fun fetchCompletions(
        completionService: CopilotCompletionService,
        request: EditorRequest,
        isProcessingCycling: Boolean
    ): Flow<InlineCompletionResult> {
        // With a rendezvous channel each send waits until the collector takes the item, so results
        // are handed over one at a time.
        val channel = Channel<InlineCompletionResult>(Channel.RENDEZVOUS)
        // Forwards the results delivered by the completion service into the channel
        val delegatingSubscriber = object : java.util.concurrent.Flow.Subscriber<InlineCompletionResult> {
            override fun onSubscribe(subscription: java.util.concurrent.Flow.Subscription) {
                // Unbounded demand is requested; flow control comes from the blocking send into
                // the channel instead.
                subscription.request(Long.MAX_VALUE)
            }

            override fun onNext(item: InlineCompletionResult) {
                // Blocks the service's delivering thread until the collector receives the item;
                // once the channel is closed or cancelled, trySendBlocking returns a failed result
                // rather than throwing, so late items are dropped.
                channel.trySendBlocking(item)
            }

            override fun onError(throwable: Throwable) {
                // Closing with the throwable makes consumeEach rethrow it in the collecting
                // coroutine, so a service error fails the fetch.
                channel.close(throwable)
            }

            override fun onComplete() {
                channel.close()
            }
        }

        // Starts delivery before the returned flow is collected; items wait on the rendezvous
        // channel until collection begins.
        completionService.fetchInlineCompletions(request, isProcessingCycling, delegatingSubscriber)

        // consumeEach cancels the channel when the collector stops early, so a delivery still
        // waiting is released instead of blocking.
        return flow {
            channel.consumeEach { result ->
                emit(result)
            }
        }
    }

    internal suspend fun createCompletionElements(
        collector: FlowCollector<InlineCompletionElement>,
        editorRequest: EditorRequest,
        lines: List<String>,
        range: Range
    ) {
        // Nothing to render
        if (lines.isEmpty()) return

        // On a blank line with an empty first completion line, only the remaining lines are shown
        val lineInfo = editorRequest.lineInfo
        // Example of the overlap step below: line "val fo", cursor at 6, range starting at
        // character 4, completion "foo = 1" gives "val foo = 1"; the prefix "val fo" has length 6
        // and no leading whitespace, so the text kept is "o = 1".
        if (!(lineInfo.isBlankLine && lines.first().isEmpty())) {
            // Drop the part of the first completion line that overlaps the text already before the cursor.
            val editorLinePrefix = lineInfo.linePrefix
            // When the completion range starts on the cursor line, the editor text before the range start
            // is prepended so that the whole proposed line is compared with the editor line.
            val completionLine = if (lineInfo.lineNumber == range.start.line) {
                val wordStartPrefix = lineInfo.line.substring(0, range.start.character)
                trimOverlappingPrefix(editorLinePrefix, wordStartPrefix + lines.first())
            } else {
                trimOverlappingPrefix(editorLinePrefix, lines.first())
            }

            val editorLineSuffix = lineInfo.lineSuffix
            var editorLineSuffixPos = 0
            // Calculate diffs and insert them accordingly
            val diffs = CopilotStringUtil.createDiffInlays(editorLineSuffix, completionLine)
            // When no diffs come back, nothing is emitted for the first line at all.
            if (!diffs.isNullOrEmpty()) {
                diffs.forEach { diff ->
                    val textLength = diff.first
                    if (textLength == null || textLength != 0) {
                        val skipText = editorLineSuffix.substring(editorLineSuffixPos, textLength!!)
                        collector.emit(InlineCompletionSkipTextElement(skipText))
                        editorLineSuffixPos = textLength
                    }

                    collector.emit(getInlineCompletionTextElement(diff.second))
                }

                // Insert the rest of the suffix, if any
                if (editorLineSuffixPos < editorLineSuffix.length) {
                    collector.emit(
                        InlineCompletionSkipTextElement(
                            editorLineSuffix.substring(editorLineSuffixPos)
                        )
                    )
                }
            }
        }

        // Append all remaining lines
        if (lines.size > 1) {
            // Lines after the first are joined and prefixed with a newline; for ["a", "b", "c"]
            // this emits "\nb\nc".
            collector.emit(getInlineCompletionTextElement(lines.drop(1).joinToString("\n", "\n")))
        }
    }

    /**
     * Without a configured inlay color the framework's default gray element is used; otherwise the
     * editor's inline completion attributes are cloned, so that setting the foreground color
     * changes only the copy.
     */
    private fun getInlineCompletionTextElement(text: String): InlineCompletionTextElement {
        val color = CopilotApplicationSettings.settings().inlayTextColor
            ?: return InlineCompletionGrayTextElement(text)

        fun getAttributes(editor: Editor): TextAttributes =
            InlineCompletionFontUtils.attributes(editor).clone().also { attributes -> attributes.foregroundColor = color }

        return InlineCompletionTextElement(text) { editor -> getAttributes(editor) }
    }

    private fun adjustLeadingWhitespaceIfNeed(
        editorRequest: EditorRequest,
        completion: InlineCompletion,
        data: UserDataHolderBase
    ) {
        val lines = CopilotStringUtil.splitLines(completion.insertText)
        adjustLeadingWhitespaceIfNeed(editorRequest.lineInfo, lines.first(), data)
    }

    /**
     * Only applies to a blank line whose first completion line is not empty. Example: two spaces
     * before the cursor and a first line "    foo" store a replacement of the range from
     * lineStartOffset to lineStartOffset + 2 with four spaces, to be applied after insertion.
     */
    private fun adjustLeadingWhitespaceIfNeed(
        lineInfo: LineInfo,
        firstLine: String,
        data: UserDataHolderBase
    ) {
        if (lineInfo.isBlankLine && firstLine.isNotEmpty()) {
            val editorWhitespacePrefix = lineInfo.whitespaceBeforeCursor
            val lineLeadingWhitespace = CopilotStringUtil.leadingWhitespace(firstLine)
            if (editorWhitespacePrefix != lineLeadingWhitespace) {
                CopilotInlineCompletionVariantState.setReplaceAfterInsertion(
                    data,
                    ReplaceAfterInsertion(
                        lineInfo.lineStartOffset,
                        lineInfo.lineStartOffset + editorWhitespacePrefix.length,
                        lineLeadingWhitespace
                    )
                )
            }
        }
    }

    /**
     * Cuts from the completion line the part already typed before the cursor, comparing only text
     * after leading whitespace on both sides. Example: prefix "    foo" (length 7, first non-blank
     * at 4) and completion "  foo(bar)" (first non-blank at 2) give substring(7 - 4 + 2) =
     * "(bar)". An all-whitespace prefix counts as fully trimmed, so only the completion's own
     * leading whitespace is removed.
     */
    private fun trimOverlappingPrefix(editorLinePrefix: String, completionLine: String): String {
        val editorTrimmedOffset = editorLinePrefix.indexOfFirst { char -> !char.isWhitespace() }.takeIf { index -> index != -1 } ?: editorLinePrefix.length
        val partialTrimmedOffset =
            completionLine.indexOfFirst { char -> !char.isWhitespace() }.takeIf { index -> index != -1 } ?: completionLine.length
        return completionLine.substring(editorLinePrefix.length - editorTrimmedOffset + partialTrimmedOffset)
    }
}
