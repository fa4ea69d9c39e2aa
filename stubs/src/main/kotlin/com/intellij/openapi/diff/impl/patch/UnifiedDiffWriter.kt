// Stand-in for the host IDE's UnifiedDiffWriter: writes file patches as a unified diff (java-diff-utils).
package com.intellij.openapi.diff.impl.patch

import com.github.difflib.DiffUtils
import com.github.difflib.UnifiedDiffUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.changes.CommitContext
import java.io.Writer

/**
 * Writes an Index header and a three-line-context unified diff for each changed patch. project and
 * commitContext are ignored, and no "No newline at end of file" marker is written.
 */
object UnifiedDiffWriter {
    @JvmStatic
    fun write(project: Project?, patches: Collection<FilePatch>, writer: Writer, lineSeparator: String, commitContext: CommitContext?) {
        for (patch in patches) {
            val before = lines(patch.beforeText)
            val after = lines(patch.afterText)
            val diff = DiffUtils.diff(before, after)
            if (diff.deltas.isEmpty()) continue
            val name = patch.afterName ?: patch.beforeName
            writer.write("Index: $name$lineSeparator")
            writer.write("===================================================================$lineSeparator")
            val lines = UnifiedDiffUtils.generateUnifiedDiff(
                patch.beforeName?.let { "a/$it" } ?: "/dev/null", patch.afterName?.let { "b/$it" } ?: "/dev/null", before, diff, 3,
            )
            lines.forEach { writer.write(it + lineSeparator) }
        }
    }

    private fun lines(text: String): List<String> = if (text.isEmpty()) emptyList() else text.removeSuffix("\n").split("\n")
}
