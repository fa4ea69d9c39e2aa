/*
 * Turns the project's pending VCS changes into unified-diff text that fits a prompt size budget.
 * getChanges picks the changes. It uses the commit dialog's included changes when there are any,
 * and otherwise every tracked change plus unversioned files. computeDiff renders each change as
 * its own patch text, and processDiff drops the longest patches until the total fits. The outcome
 * is a DiffResult: no changes, all omitted, or the kept diffs.
 */
package com.github.cyvotia.git

import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diff.impl.patch.IdeaTextPatchBuilder
import com.intellij.openapi.diff.impl.patch.UnifiedDiffWriter
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ChangeListManager
import com.intellij.openapi.vcs.changes.CurrentContentRevision
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.vcs.commit.AbstractCommitWorkflowHandler

import java.io.StringWriter

@Service
class GitDiffService(private val project: Project) {
    private val log: Logger = GitHubLogger(GitDiffService::class.java)

    /**
     * Returns NoChanges before any diff work is done; an exception from trimming is logged and
     * rethrown, so callers must be ready to catch it.
     */
    fun getChanges(workflowHandler: AbstractCommitWorkflowHandler<*, *>? = null): DiffResult {
        val changes = getAvailableChanges(workflowHandler)

        if (changes.isEmpty()) {
            log.info("No changes available to generate diff")
            return DiffResult.NoChanges
        }

        return try {
            val diffs = computeDiff(changes)
            val processedDiffs = processDiff(diffs)

            // This holds only when diffs existed but none survived trimming; if every change
            // failed to render, diffs is empty and the result is Success with an empty list.
            if (processedDiffs.isEmpty() && diffs.isNotEmpty()) {
                log.info("All changes were omitted due to size limits")
                DiffResult.AllChangesOmitted
            } else {
                DiffResult.Success(processedDiffs)
            }
        } catch (e: Exception) {
            log.warn("Failed to generate diff: ${e.message}")
            throw e
        }
    }

    /**
     * An empty included set from the handler falls through to the change list manager, so an empty
     * commit selection still yields every pending change.
     */
    private fun getAvailableChanges(workflowHandler: AbstractCommitWorkflowHandler<*, *>?): List<Change> {
        // If we have an active commit workflow handler, use its changes
        workflowHandler?.ui?.includedChanges?.toList()?.takeIf { it.isNotEmpty() }?.let { return it }

        // If we don't have workflow changes, take all changes from the change list manager
        val changeListManager = ChangeListManager.getInstance(project)
        val allChanges = changeListManager.allChanges.toList()

        // Also include unversioned files if any
        val unversionedFiles = changeListManager.unversionedFilesPaths.mapNotNull { filePath ->
            LocalFileSystem.getInstance().findFileByPath(filePath.path)?.let { virtualFile ->
                Change(
                    null, // before revision
                    CurrentContentRevision(filePath)
                )
            }
        }

        // Unversioned files become add-style changes with no before revision; paths the local file
        // system cannot find are skipped.
        return allChanges + unversionedFiles
    }

    private fun computeDiff(changes: List<Change>): List<String> {
        return changes.mapNotNull { change ->
            try {
                // Each change is patched alone against its file's parent directory; a change
                // without a virtual file yields no entry, and one that throws is logged and
                // skipped, so one bad file does not lose the rest.
                val filePatches = IdeaTextPatchBuilder.buildPatch(
                    project,
                    listOf(change),
                    change.virtualFile?.parent?.toNioPath() ?: return@mapNotNull null,
                    false,
                    true
                )

                val writer = StringWriter()
                UnifiedDiffWriter.write(project, filePatches, writer, "\n", null)
                val diffText = writer.toString()

                diffText.takeIf { it.isNotEmpty() }
            } catch (e: Exception) {
                log.warn("Failed to generate diff for change: ${e.message}")
                null
            }
        }
    }

    private fun processDiff(diffs: List<String>): List<String> {
        val modelMaxPromptTokens = 64000
        // Worked: 64000 * 4 / 3 = 85333 chars; removing 20% (17066) leaves 68267 available chars.
        val charLimit = modelMaxPromptTokens * 4 / 3
        val mutableDiffs = diffs.toMutableList()
        val availableChars = charLimit - (charLimit * 0.2).toInt()

        val currentLength = mutableDiffs.joinToString("").length
        
        if (currentLength > availableChars) {
            // Sort so the largest diffs are at the end and get dropped first
            mutableDiffs.sortBy { it.length }
            
            var totalLength = currentLength
            // Example: diffs of 50000, 15000 and 10000 chars total 75000, which exceeds 68267, so
            // the 50000 one is dropped, leaving 25000; the kept list stays in ascending length
            // order, not input order.
            while (totalLength > availableChars && mutableDiffs.isNotEmpty()) {
                val removed = mutableDiffs.removeLastOrNull()
                totalLength -= (removed?.length ?: 0)
            }
        }

        return mutableDiffs
    }

    companion object {
        /**
         * Returns the GitDiffService instance for the given project
         */
        fun getInstance(project: Project): GitDiffService {
            return project.service<GitDiffService>()
        }
    }
}
