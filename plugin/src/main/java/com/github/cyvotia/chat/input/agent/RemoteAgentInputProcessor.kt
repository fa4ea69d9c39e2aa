package com.github.cyvotia.chat.input.agent

/**
 * Finds the "@agent" mention being typed: an input that starts with "@" while the caret is in
 * that first word; the word up to the caret is what the user typed of the agent.
 */
class RemoteAgentInputProcessor {
    fun process(text: String, caretPosition: Int): Pair<Boolean, String?> {
        if (!text.startsWith("@")) return false to null
        val mentionEnd = text.indexOfFirst { it.isWhitespace() }.takeIf { it >= 0 } ?: text.length
        if (caretPosition < 1 || caretPosition > mentionEnd) return false to null
        return true to text.substring(1, caretPosition)
    }
}
