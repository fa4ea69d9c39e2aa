package com.github.cyvotia.completion.context.provider.java

import com.github.cyvotia.inline.openEditor
import com.github.cyvotia.inline.openProject
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class DefaultJavaContextServiceTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `the selected file's context is kept, other files' context is computed on each request`() {
        val project = openProject(dir, "A.java" to "public class A { B b; }", "B.java" to "public class B {}")
        val service = JavaContextService(com.github.cyvotia.util.CoroutineScope("test"), project)
        openEditor(project, "A.java")
        val a = LocalFileSystem.getInstance().findFileByPath("${dir.path}/A.java")!!
        val b = LocalFileSystem.getInstance().findFileByPath("${dir.path}/B.java")!!

        assertSame(service.contextForFile(a), service.contextForFile(a))
        assertEquals(setOf(LocalJavaImport(b.url, "public class B {}")), service.contextForFile(a)!!.localImports)
        assertNotSame(service.contextForFile(b), service.contextForFile(b))
    }
}
