/*
 * Tests which diffs the project's diff service keeps for untracked files in a freshly initialised
 * repository; each test first writes files holding a given number of identical lines.
 */
package com.github.cyvotia.git

import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class GitDiffServiceTest {
    @TempDir
    lateinit var dir: File

    private fun serviceOnRepo(vararg files: Pair<String, Int>): GitDiffService {
        ProcessBuilder("git", "init", "-q").directory(dir).start().waitFor()
        files.forEach { (name, lines) -> File(dir, name).writeText("line of text\n".repeat(lines)) }
        return GitDiffService.getInstance(ProjectManager.getInstance().loadAndOpenProject(dir.path))
    }

    @Test
    fun `no changes in the work tree gives NoChanges`() {
        assertEquals(DiffResult.NoChanges, serviceOnRepo().getChanges())
    }

    @Test
    fun `the largest diffs are dropped until the rest fits the size limit`() {
        // Each line is 13 characters, so the files hold 130, 39,000 and 78,000 characters. Only
        // the largest is dropped, so the first two fit the limit together.
        val result = serviceOnRepo("small.txt" to 10, "medium.txt" to 3000, "huge.txt" to 6000).getChanges()

        val diffs = (result as DiffResult.Success).diffs
        assertEquals(2, diffs.size)
        assertTrue(diffs.none { "huge.txt" in it })
        assertTrue(diffs.any { "small.txt" in it } && diffs.any { "medium.txt" in it })
    }

    @Test
    fun `a single diff above the limit leaves AllChangesOmitted`() {
        // Nothing fits, which gives AllChangesOmitted rather than an empty Success.
        assertEquals(DiffResult.AllChangesOmitted, serviceOnRepo("huge.txt" to 6000).getChanges())
    }
}
