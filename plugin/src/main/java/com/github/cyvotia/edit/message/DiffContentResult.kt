package com.github.cyvotia.edit.message

import com.github.cyvotia.chat.formatting.Markdown.MarkdownPartial

/**
 * What a message's view must do after its text grew: re-render the last part, add parts, or
 * nothing.
 */
sealed class DiffContentResult {
    class Update(val markdownPartial: MarkdownPartial) : DiffContentResult()

    class Insert(val newPartials: List<MarkdownPartial>, val lastPartial: MarkdownPartial? = null) : DiffContentResult()

    object NoUpdate : DiffContentResult()
}
