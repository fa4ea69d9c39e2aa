/*
 * Tests JavaContextService on a dispatcher that only queues its tasks, so each test runs the
 * service's coroutines by hand and sees the state between steps. For the file open in the editor,
 * the first request gives Updating with a channel. After the queued computation runs, requests
 * give one kept Success whose context was also sent once on that channel. Other files get a new
 * result on every request, and closing the project must leave no coroutine running.
 */
package com.github.cyvotia.completion.context.provider.java

import com.github.cyvotia.inline.openEditor
import com.github.cyvotia.inline.openProject
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class DefaultJavaContextServiceTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `the selected file's context is updating while computed, then sent and kept, other files' context is computed on each request`() {
        val project = openProject(dir, "A.java" to "public class A { B b; }", "B.java" to "public class B {}")
        val tasks = LinkedBlockingQueue<Runnable>()
        // Executor(tasks::add) runs nothing itself; a task runs only when the test takes it from
        // the queue.
        val service = JavaContextService(CoroutineScope(Executor(tasks::add).asCoroutineDispatcher()), project)
        openEditor(project, "A.java")
        val a = LocalFileSystem.getInstance().findFileByPath("${dir.path}/A.java")!!
        val b = LocalFileSystem.getInstance().findFileByPath("${dir.path}/B.java")!!

        val updating = service.contextForFile(a) as JavaContextResult.Updating
        tasks.take().run() // the computation
        val kept = service.contextForFile(a) as JavaContextResult.Success
        // The kept context is the very object sent on the channel, and the next line shows it was
        // sent only once.
        assertSame(kept.context, runBlocking { updating.updates.receive() })
        assertNull(updating.updates.tryReceive().getOrNull())
        assertSame(kept, service.contextForFile(a))
        assertEquals(setOf(LocalJavaImport(b.url, "public class B {}")), kept.context.localImports)
        // Two requests for a file not open in an editor give distinct results, so nothing is kept
        // for it.
        assertNotSame(service.contextForFile(b), service.contextForFile(b))
    }

    @Test
    fun `closing the project ends the selected file's refresh`() {
        val project = openProject(dir, "A.java" to "public class A {}")
        val tasks = LinkedBlockingQueue<Runnable>()
        val scope = CoroutineScope(Executor(tasks::add).asCoroutineDispatcher())
        JavaContextService(scope, project)
        openEditor(project, "A.java")
        tasks.take().run() // the computation, then the wait for the next refresh

        ProjectManager.getInstance().closeAndDispose(project)
        // The task queued after closing, if one arrives within five seconds, is run so the refresh
        // can finish before the check.
        tasks.poll(5, TimeUnit.SECONDS)?.run()

        // No children left under the scope's job means every coroutine the service launched has
        // ended.
        assertTrue(scope.coroutineContext.job.children.none())
    }
}
