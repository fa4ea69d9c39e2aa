package com.github.cyvotia.chat.conversation.agent.context.skill.editor.files

/**
 * The part of a file that its editor shows.
 */
data class FileVisibleRange(
    val start: Position,
    val end: Position,
)
