// Stand-in part of the host IDE's version control: a file's text in the last commit of its git work tree.
package com.intellij.openapi.vcs.changes

import com.intellij.openapi.vcs.FilePath
import git4idea.repo.GitRepository

class HeadContentRevision(override val file: FilePath, private val repository: GitRepository) : ContentRevision {
    override val content: String? get() = repository.headContent(file.path)
}
