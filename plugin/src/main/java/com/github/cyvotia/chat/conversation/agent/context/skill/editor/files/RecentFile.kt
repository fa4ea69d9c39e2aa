package com.github.cyvotia.chat.conversation.agent.context.skill.editor.files

import java.time.Instant

/**
 * A file the user opened in an editor, when, and when its editor was last selected.
 */
data class RecentFile(
    val uri: String,
    val openedAt: Instant,
    val activeAt: Instant,
    val visibleRange: FileVisibleRange?,
)
