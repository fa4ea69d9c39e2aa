package com.github.cyvotia.completion.context.provider.java

import com.github.cyvotia.completion.context.provider.CodeSnippet
import com.github.cyvotia.completion.context.provider.ContextItem
import com.github.cyvotia.completion.context.provider.ContextProvider
import com.github.cyvotia.completion.context.provider.Trait
import com.github.cyvotia.completion.context.provider.command.ContextProviderSelector
import com.github.cyvotia.platform.utils.PlatformProjectService
import com.github.cyvotia.platform.utils.findProject
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

/**
 * One JavaContextService per open project, keyed by Project; callers only ever see ContextItems
 * built from it.
 */
object JavaContextProvider : ContextProvider {
    private val log = GitHubLogger(JavaContextProvider::class.java)
    override val id = "java-lsp-context-provider"
    override val selector = ContextProviderSelector("java")

    private val isInitialized = AtomicBoolean(false)
    private val projectService = PlatformProjectService()
    private val contextService = ConcurrentHashMap<Project, JavaContextService>()

    override fun init(scope: CoroutineScope) {
        // compareAndSet lets only the first call register the project listeners, even when init
        // runs repeatedly or concurrently.
        if (isInitialized.compareAndSet(false, true)) {
            initProjectListener(scope)
            log.info("java context provider registered")
        }
    }

    override fun contextForFile(file: VirtualFile): List<ContextItem>? {
        // A file that belongs to no open project yields null rather than an empty list.
        val project = file.findProject() ?: return null
        val service = contextService[project]

        // the service is created when a project is opened; if that
        // hasn't happened yet for the requested file, no context is provided
        val context = service?.contextForFile(file) ?: return null

        return context.toContextItems()
    }

    private fun initProjectListener(scope: CoroutineScope) {
        // initialize for all opened projects
        projectService.getAllProjects().forEach { initContextService(it, scope) }

        projectService.onProjectOpened { initContextService(it, scope)}
        // Dropping the service on close means later requests for that project's files return null.
        projectService.onProjectClosed { contextService.remove(it) }
    }

    private fun initContextService(project: Project, scope: CoroutineScope): JavaContextService {
        // computeIfAbsent keeps a single service when a project is seen by both the initial scan
        // and the opened event.
        return contextService.computeIfAbsent(project) { JavaContextService(scope, project) }
    }

    /**
     * Order is the Java version trait first, when known, then one snippet per local import; empty
     * if neither exists.
     */
    private fun JavaContext.toContextItems(): MutableList<ContextItem> {
        val contextItems = mutableListOf<ContextItem>()
        javaVersion?.let { contextItems.add(Trait("Java Version", it)) }
        localImports.forEach { lji ->
            contextItems.add(CodeSnippet(lji.file, lji.text))
        }
        return contextItems
    }
}
