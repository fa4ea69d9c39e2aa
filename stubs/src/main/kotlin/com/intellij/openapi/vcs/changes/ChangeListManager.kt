// Stand-in for the host IDE's ChangeListManager: the local changes of the project's git work trees, from `git status`.
package com.intellij.openapi.vcs.changes

import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import git4idea.repo.GitRepositoryManager

class ChangeListManager(private val project: Project) {
    private val repositories get() = GitRepositoryManager.getInstance(project).repositories

    val allChanges: Collection<Change>
        get() = repositories.flatMap { repo ->
            repo.status().filterValues { it != "??" && it != "!!" }.map { (path, code) ->
                val file = FilePath(path)
                // Before and after share one path here, so a rename gives no moved change, as the
                // platform's Change with two paths would.
                when {
                    'A' in code -> Change(null, CurrentContentRevision(file))
                    'D' in code -> Change(HeadContentRevision(file, repo), null)
                    else -> Change(HeadContentRevision(file, repo), CurrentContentRevision(file))
                }
            }
        }

    val unversionedFilesPaths: List<FilePath>
        get() = repositories.flatMap { repo -> repo.status().filterValues { it == "??" }.keys.map { FilePath(it) } }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): ChangeListManager = project.getService(ChangeListManager::class.java)
    }
}
