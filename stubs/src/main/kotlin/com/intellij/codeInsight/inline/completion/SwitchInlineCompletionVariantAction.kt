// Stand-in for the host IDE's actions that show the next or previous variant of the inline completion.
package com.intellij.codeInsight.inline.completion

abstract class SwitchInlineCompletionVariantAction(step: Int, text: String) : InlineCompletionShownAction(text, { it.switch(step) }) {
    class Next : SwitchInlineCompletionVariantAction(1, "Next Inline Completion")
    class Prev : SwitchInlineCompletionVariantAction(-1, "Previous Inline Completion")
}
