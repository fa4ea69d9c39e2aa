/*
 * Builds the recent-files conversation skill: resolveSkill asks RecentFilesService for recent
 * files, turns each into a File with UTC timestamps and an optional visible range, drops entries
 * whose uri starts with the mock prefix, and wraps the rest in a RecentFilesResponse. A null
 * service result gives a null response rather than an empty one.
 */
package com.github.cyvotia.chat.conversation.agent.context.skill.editor.files

import com.github.cyvotia.chat.conversation.agent.context.skill.ConversationSkill
import java.time.Instant
import java.time.format.DateTimeFormatter

class RecentFilesSkill(private val recentFilesService: RecentFilesService = RecentFilesService()) : ConversationSkill {

    override val id: String = ID

    private val mockedFilePrefix = "mock://"

    private fun toUtcString(instant: Instant): String {
        // ISO_INSTANT renders the instant in UTC with a trailing Z, whatever the system's default
        // zone.
        return DateTimeFormatter.ISO_INSTANT.format(instant)
    }

    private fun toVisibleRange(visibleRange: FileVisibleRange): VisibleRange {
        return VisibleRange(
            start = Position(
                line = visibleRange.start.line,
                character = visibleRange.start.character,
            ),
            end = Position(
                line = visibleRange.end.line,
                character = visibleRange.end.character,
            ),
        )
    }

    private fun toFile(recentFile: RecentFile): File {
        return File(
            uri = recentFile.uri,
            openedAt = toUtcString(recentFile.openedAt),
            activeAt = toUtcString(recentFile.activeAt),
            visibleRange = recentFile.visibleRange?.let { toVisibleRange(it) }
        )
    }

    /**
     * Mapping runs before filtering, so mock entries are still converted first; a list holding
     * only mock files yields a response with an empty list.
     */
    private fun toResponse(recentFiles: List<RecentFile>): RecentFilesResponse {
        return recentFiles
            .map(::toFile)
            .filter { file -> !file.uri.startsWith(mockedFilePrefix) }
            .let { RecentFilesResponse(recentFiles = it) }
    }

    override fun resolveSkill(): RecentFilesResponse? {
        return recentFilesService.getRecentFiles()?.let(::toResponse)
    }

    companion object {
        const val ID = "recent-files"
    }

}
