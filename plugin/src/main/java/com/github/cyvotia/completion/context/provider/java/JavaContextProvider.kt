/*
 * Routes context requests for Java files to a per-project JavaContextService and turns its results
 * into generic context items. init does its work only while the IDE's Java plugin is installed. It
 * stores the coroutine scope, creates services for the projects already open, and keeps the
 * service map in step with project open and close events. contextForFile finds the file's project,
 * asks that project's service, and converts either an immediate result or a stream of updates. The
 * scope is assigned before any service exists, so updates are never converted before it is set.
 */
package com.github.cyvotia.completion.context.provider.java

import com.github.cyvotia.completion.context.provider.CodeSnippet
import com.github.cyvotia.completion.context.provider.ContextItem
import com.github.cyvotia.completion.context.provider.ContextProvider
import com.github.cyvotia.completion.context.provider.FileContextResult
import com.github.cyvotia.completion.context.provider.Trait
import com.github.cyvotia.completion.context.provider.command.ContextProviderSelector
import com.github.cyvotia.completion.context.provider.java.plugin.JavaPlugin
import com.github.cyvotia.platform.utils.PlatformProjectService
import com.github.cyvotia.platform.utils.findProject
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

object JavaContextProvider : ContextProvider {
    override val id = "java-lsp-context-provider"
    override val selector = ContextProviderSelector("java")

    private val log = GitHubLogger(JavaContextProvider::class.java)
    /**
     * Guards init so that a second call, even from another thread, cannot register the project
     * listeners again.
     */
    private val isInitialized = AtomicBoolean(false)
    private val projectService = PlatformProjectService()
    /**
     * Holds one context service per project. A file whose project has no entry yields no context.
     */
    private val contextService = ConcurrentHashMap<Project, JavaContextService>()
    private lateinit var scope: CoroutineScope

    override fun init(scope: CoroutineScope) {
        // When the Java plugin is absent, no service is ever created and every contextForFile call
        // returns null.
        if (
            JavaPlugin.isInstalled()
            &&
            // we need to make sure this only initializes once
            isInitialized.compareAndSet(false, true)
        ) {
            // This must come before the listeners are set up, because the services they create can
            // return Updating results, and converting those launches a coroutine in this scope.
            this.scope = scope
            initProjectListener(scope)
            log.info("java context provider registered")
        }
    }

    /**
     * Returns null when the file has no project, when the project has no service, or when the
     * service has no context for the file.
     */
    override fun contextForFile(file: VirtualFile): FileContextResult? =
        file.findProject()
            ?.let { contextService[it] }
            ?.contextForFile(file)
            ?.let { toFileContextResult(it) }

    private fun initProjectListener(scope: CoroutineScope) {
        projectService.allProjects.forEach { initContextService(it, scope) }

        projectService.onProjectOpened { project -> initContextService(project, scope) }

        // Dropping the entry means later requests for files of the closed project return null.
        projectService.onProjectClosed { project -> contextService.remove(project) }
    }

    /**
     * A project can be seen both in allProjects and by the open listener; computeIfAbsent keeps
     * the first service, so each project has one.
     */
    private fun initContextService(project: Project, scope: CoroutineScope) =
        contextService.computeIfAbsent(project) {
            JavaContextService(scope, project)
        }

    private fun toFileContextResult(result: JavaContextResult) =
        when (result) {
            is JavaContextResult.Success -> FileContextResult.Success(toContextItems(result.context))
            is JavaContextResult.Updating -> FileContextResult.Updating(toContextItemsChannel(result.updates))
        }

    // converts every received context update into its context items, in the provider's scope, as
    // the updates arrive
    private fun toContextItemsChannel(updates: Channel<JavaContext>): ReceiveChannel<List<ContextItem>> =
        Channel<List<ContextItem>>(Channel.UNLIMITED).also { items ->
            scope.launch {
                // The loop ends only when the updates channel is closed. The output channel is
                // unlimited, so a send here never suspends.
                for (context in updates) {
                    items.send(toContextItems(context))
                }
                // Closing the item channel lets consumers stop iterating once the source updates
                // are finished.
                items.close()
            }
        }

    /**
     * The Java version, when known, comes first as a trait, followed by one code snippet per local
     * import. External dependencies are not turned into items.
     */
    internal fun toContextItems(context: JavaContext): List<ContextItem> = buildList {
        context.javaVersion?.let { add(Trait("Java Version", it)) }
        context.localImports.forEach { add(CodeSnippet(it.file, it.text)) }
    }
}
