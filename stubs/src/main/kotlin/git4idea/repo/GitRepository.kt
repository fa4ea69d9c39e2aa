// Stand-in for the bundled Git plugin's GitRepository: a work tree with a .git folder; asks the `git` command.
package git4idea.repo

import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.util.concurrent.TimeUnit

class GitRepository(val root: VirtualFile) {
    val untrackedFilesHolder = GitUntrackedFilesHolder()

    @Volatile
    private var snapshot: Pair<Long, Map<String, String>>? = null

    /** Output of `git args` run in the work tree, or null when git is missing or fails. */
    fun git(vararg args: String): String? = runCatching {
        val process = ProcessBuilder(listOf("git", *args)).directory(File(root.path)).redirectErrorStream(false).start()
        process.outputStream.close()
        val out = process.inputStream.readBytes().toString(Charsets.UTF_8)
        if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0) null else out
    }.getOrNull()

    /**
     * Absolute path -> two-letter porcelain status (`??` untracked, `!!` ignored; ignored folders end in '/'),
     * taken at most once a second.
     */
    fun status(): Map<String, String> {
        snapshot?.takeIf { System.currentTimeMillis() - it.first < 1000 }?.let { return it.second }
        untrackedFilesHolder.isInUpdateMode = true
        try {
            val out = git("status", "--porcelain", "--ignored", "--untracked-files=all", "-z") ?: return emptyMap()
            val result = LinkedHashMap<String, String>()
            val entries = out.split('\u0000').iterator()
            while (entries.hasNext()) {
                val entry = entries.next()
                if (entry.length < 4) continue
                val code = entry.substring(0, 2)
                result[File(root.path, entry.substring(3)).path + if (entry.endsWith("/")) "/" else ""] = code
                if (code[0] == 'R' || code[0] == 'C') entries.next() // the source path of a rename or copy
            }
            snapshot = System.currentTimeMillis() to result
            return result
        } finally {
            untrackedFilesHolder.isInUpdateMode = false
        }
    }

    /** Content of a file (absolute path) at HEAD, or null when HEAD has no such file. */
    fun headContent(path: String): String? =
        git("show", "HEAD:" + File(root.path).toPath().relativize(File(path).toPath()).toString().replace(File.separatorChar, '/'))
}
