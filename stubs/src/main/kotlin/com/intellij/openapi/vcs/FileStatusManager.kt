// Stand-in for the host IDE's FileStatusManager: the status of a file from `git status` of its work tree.
package com.intellij.openapi.vcs

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import git4idea.repo.GitRepositoryManager

class FileStatusManager(private val project: Project) {
    fun getStatus(file: VirtualFile): FileStatus {
        val repo = GitRepositoryManager.getInstance(project).getRepositoryForPath(file.path) ?: return FileStatus.NOT_CHANGED
        val status = repo.status()
        val code = status[file.path] ?: status[file.path + "/"]
            ?: generateSequence(file.parent) { it.parent }.takeWhile { it.path.startsWith(repo.root.path) }
                .firstNotNullOfOrNull { dir -> status[dir.path + "/"]?.takeIf { it == "!!" || it == "??" } }
            ?: return FileStatus.NOT_CHANGED
        // A merge conflict code such as "UD" or "AA" ends up as DELETED, ADDED or MODIFIED here,
        // where the platform marks such files MERGED_WITH_CONFLICTS.
        return when {
            code == "!!" -> FileStatus.IGNORED
            code == "??" -> FileStatus.UNKNOWN
            'D' in code -> FileStatus.DELETED
            code[0] == 'A' -> FileStatus.ADDED
            else -> FileStatus.MODIFIED
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): FileStatusManager = project.getService(FileStatusManager::class.java)
    }
}
