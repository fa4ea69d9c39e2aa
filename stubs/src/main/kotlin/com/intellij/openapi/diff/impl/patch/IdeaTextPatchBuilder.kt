// Stand-in for the host IDE's text patch builder: turns changes into file patches relative to a base folder.
package com.intellij.openapi.diff.impl.patch

import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.changes.Change
import java.nio.file.Path
import java.nio.file.Paths

object IdeaTextPatchBuilder {
    @JvmStatic
    fun buildPatch(
        project: Project?, changes: Collection<Change>, basePath: Path, reversePatch: Boolean, honorExcludedFromCommit: Boolean,
    ): List<FilePatch> = changes.map { change ->
        fun name(path: String?) = path?.let { basePath.relativize(Paths.get(it)).toString().replace('\\', '/') }
        val before = change.beforeRevision
        val after = change.afterRevision
        val patch = FilePatch(name(before?.file?.path), name(after?.file?.path), before?.content ?: "", after?.content ?: "")
        if (reversePatch) FilePatch(patch.afterName, patch.beforeName, patch.afterText, patch.beforeText) else patch
    }
}
