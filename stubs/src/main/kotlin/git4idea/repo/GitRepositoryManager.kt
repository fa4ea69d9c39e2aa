// Stand-in for the bundled Git plugin's GitRepositoryManager: the project's work trees, found by their .git folder
// (the project folder, its ancestors, and folders up to three levels below it).
package git4idea.repo

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.File

class GitRepositoryManager(private val project: Project) {
    @Volatile
    private var found: List<GitRepository>? = null

    val repositories: List<GitRepository>
        get() = found ?: find().also { found = it }

    private fun find(): List<GitRepository> {
        val base = project.basePath?.let { File(it) } ?: return emptyList()
        val roots = mutableListOf<File>()
        generateSequence(base) { it.parentFile }.firstOrNull { File(it, ".git").exists() }?.let { roots += it }
        fun walk(dir: File, depth: Int) {
            dir.listFiles { f -> f.isDirectory && !f.name.startsWith(".") && f.name != "node_modules" }?.forEach {
                if (File(it, ".git").exists()) roots += it
                if (depth < 3) walk(it, depth + 1)
            }
        }
        walk(base, 1)
        return roots.distinct().mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }.map { GitRepository(it) }
    }

    /** The repository whose work tree holds the path, the innermost one first. */
    fun getRepositoryForPath(path: String): GitRepository? =
        repositories.filter { path == it.root.path || path.startsWith(it.root.path + "/") }.maxByOrNull { it.root.path.length }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): GitRepositoryManager = project.getService(GitRepositoryManager::class.java)
    }
}
