/*
 * Checks the string-to-VirtualFile lookups on file URLs. %20 in a%20b.txt is decoded to a space,
 * so the file a b.txt is found. The bad escape %zz makes the strict lookup throw
 * IllegalArgumentException, while the OrNull variant returns null.
 */
package com.github.cyvotia.platform.utils

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File

class VirtualFileTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `a percent-encoded file URL is decoded before the file is looked up`() {
        val file = File(dir, "a b.txt").apply { writeText("text") }

        assertEquals(file.path, "file://${dir.path}/a%20b.txt".toVirtualFileByUrl()?.path)
    }

    @Test
    fun `a malformed escape throws, and the lenient lookup gives null`() {
        val url = "file://${dir.path}/bad%zz.txt"

        assertThrows<IllegalArgumentException> { url.toVirtualFileByUrl() }
        assertNull(url.toVirtualFileByUrlOrNull())
    }
}
