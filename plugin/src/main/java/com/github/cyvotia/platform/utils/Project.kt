package com.github.cyvotia.platform.utils

import com.intellij.build.process.BuildProcessHandler
import com.intellij.execution.ExecutionListener
import com.intellij.execution.ExecutionManager
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.ui.RunContentManager
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vcs.FileStatusManager
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.project.stateStore
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.ProjectScope
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.messages.Topic
import git4idea.repo.GitRepositoryManager
import java.nio.file.Path
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A context-independent accessor to the best matching project.
 */
val project: Project
    get() = ProjectUtils.getBestProject()

/**
 * Workspace-идентификатор текущего проекта.
 */
val Project.id: String?
    get() = stateStore.projectWorkspaceId

/**
 * Каталог проекта.
 */
val Project.dir: VirtualFile?
    get() = ProjectUtil.guessProjectDir(this)

/**
 * Каталог проекта <code>.idea</code>
 */
val Project.ideaDir: Path?
    get() = stateStore.directoryStorePath

/**
 * The project's currently selected text editor.
 */
val Project.currentEditor: Editor?
    get() = runOnEdtAndWait {
        FileEditorManager.getInstance(this).selectedTextEditor
    }

/**
 * The file of the currently selected text editor.
 */
val Project.currentFile: VirtualFile?
    get() = currentEditor?.file

/**
 * This is null when no text editor is selected or the selected editor has no file.
 */
val Project.currentFileUri: String?
    get() = currentFile?.getUri()

/**
 * An accessor to the project's [RunContentManager].
 */
val Project.runContentManager: RunContentManager
    get() = RunContentManager.getInstance(this)

/**
 * An accessor to the project's [ProjectFileIndex].
 */
val Project.index: ProjectFileIndex
    get() = ProjectFileIndex.getInstance(this)

/**
 * An accessor to the project's [FileStatusManager].
 */
val Project.fileStatusManager: FileStatusManager
    get() = FileStatusManager.getInstance(this)

/**
 * The project's search scope.
 *
 * @see GlobalSearchScope
 */
val Project.projectScope: GlobalSearchScope
    get() = ProjectScope.getProjectScope(this)

/**
 * Scope that contains all project libraries.
 *
 * @see GlobalSearchScope
 */
val Project.librariesScope: GlobalSearchScope
    get() = ProjectScope.getLibrariesScope(this)

/**
 * All files currently open in the project's editors.
 */
val Project.openFiles: List<VirtualFile>
    get() = FileEditorManager.getInstance(this).openFiles.toList()

/**
 * Invokes the [block] when the [this] has been disposed.
 */
fun Project.onDisposed(block: () -> Unit) {
    // The project becomes the parent of this disposable, so the block runs when the project is
    // disposed.
    Disposer.register(this, Disposable { block() })
}

/**
 * Creates a new project data context.
 */
fun Project.newDataContext(): DataContext {
    return SimpleDataContext.getProjectContext(this)
}

/**
 * Creates a new action event from the project.
 */
fun Project.newActionEvent(
    place: String = "unknown",
    presentation: Presentation? = null,
    context: DataContext = newDataContext()
): AnActionEvent {
    // When no place is given, the event is reported from the place "unknown".
    return AnActionEvent.createFromDataContext(place, presentation, context)
}

/**
 * Iterates files in the project's content.
 */
fun Project.iterateFiles(
    filter: (file: VirtualFile) -> Boolean = { true },
    iterator: (file: VirtualFile) -> Unit
) {
    // Directories never reach the filter or the iterator. The processor always returns true, so
    // iteration covers all matching content files and cannot stop early.
    index.iterateContent({ iterator(it); true }, { !it.isDirectory && filter(it) })
}

/**
 * Executes the [block] function when the project has been initialized.
 */
fun Project.runWhenInitialized(block: () -> Unit) {
    // If the project is already initialized, the block runs synchronously on the calling thread.
    // Otherwise it is deferred until the project has been opened.
    if (isInitialized) block()
    else StartupManager.getInstance(this).runAfterOpened(block)
}

/**
 * Executes the [block] when the project's index has been initialized.
 */
fun Project.runWhenIndexReady(block: () -> Unit) {
    DumbService.getInstance(this).let {
        // In smart mode the block runs immediately on the calling thread. In dumb mode it is
        // queued until indexing finishes.
        if (it.isDumb) it.runWhenSmart(block) else block()
    }
}

/**
 * Wait until `git` has been initialized.
 */
fun Project.waitUntilGitInitialized() {
    // Blocks the calling thread in 50 ms steps until the VCS initialization callback has run.
    // There is no timeout, so this never returns if that callback never runs.
    val isVcsInitialized = AtomicBoolean(false)
    ProjectLevelVcsManager.getInstance(this).runAfterInitialization {
        isVcsInitialized.set(true)
    }

    while (!isVcsInitialized.get()) {
        Thread.sleep(50)
    }

    val repositories = GitRepositoryManager.getInstance(this).repositories

    // Repositories are waited on one after another, so the total wait is the sum of each
    // repository's untracked-files update. With no Git repositories the function returns as soon
    // as the VCS is initialized.
    repositories.forEach {
        while (it.untrackedFilesHolder.isInUpdateMode) {
            Thread.sleep(50)
        }
    }
}

/**
 * Creates a new subscription and returns its [MessageBusConnection].
 */
fun <T> Project.subscribe(topic: Topic<T>, handler: T): MessageBusConnection {
    // The connection has no parent disposable, so the subscription lasts until the caller
    // disconnects it or the message bus is disposed.
    return messageBus.connect().also {
        it.subscribe(topic, handler)
    }
}

/**
 * Subscribes the [executionListener] to [ExecutionManager].
 */
fun Project.subscribeToExecution(executionListener: ExecutionListener) {
    // The connection is not returned, so this listener stays subscribed for as long as the
    // project's message bus lives.
    subscribe(ExecutionManager.EXECUTION_TOPIC, executionListener)
}

/**
 * Subscribes to the basic execution events.
 */
fun Project.subscribeToExecution(
    onStarting: (executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) -> Unit = { _, _, _ -> },
    onStarted: (executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) -> Unit = { _, _, _ -> },
    onTerminating: (executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) -> Unit = { _, _, _ -> },
    onTerminated: (executorId: String, env: ExecutionEnvironment, handler: ProcessHandler, exitCode: Int) -> Unit = { _, _, _, _ -> }
) {
    // Each call opens its own connection. Every single-event helper below therefore adds a full
    // listener whose other callbacks are the no-op defaults.
    subscribeToExecution(object : ExecutionListener {
        override fun processStarting(
            executorId: String,
            env: ExecutionEnvironment,
            handler: ProcessHandler
        ) = onStarting(executorId, env, handler)

        override fun processStarted(
            executorId: String,
            env: ExecutionEnvironment,
            handler: ProcessHandler
        ) = onStarted(executorId, env, handler)

        override fun processTerminating(
            executorId: String,
            env: ExecutionEnvironment,
            handler: ProcessHandler
        ) = onTerminating(executorId, env, handler)

        override fun processTerminated(
            executorId: String,
            env: ExecutionEnvironment,
            handler: ProcessHandler,
            exitCode: Int
        ) = onTerminated(executorId, env, handler, exitCode)
    })
}

/**
 * Registers a listener for the [ExecutionListener.processStarting] event.
 */
fun Project.onExecutionStarting(handler: (executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) -> Unit) {
    subscribeToExecution(onStarting = handler)
}

/**
 * Registers a listener for the [ExecutionListener.processStarted] event.
 */
fun Project.onExecutionStarted(handler: (executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) -> Unit) {
    subscribeToExecution(onStarted = handler)
}

/**
 * Registers a listener for the [ExecutionListener.processTerminating] event.
 */
fun Project.onExecutionTerminating(handler: (executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) -> Unit) {
    subscribeToExecution(onTerminating = handler)
}

/**
 * Registers a listener for the [ExecutionListener.processTerminated] event.
 */
fun Project.onExecutionTerminated(handler: (executorId: String, env: ExecutionEnvironment, handler: ProcessHandler, exitCode: Int) -> Unit) {
    subscribeToExecution(onTerminated = handler)
}

/**
 * Subscribes to the build-specific execution events.
 */
fun Project.subscribeToBuild(
    onStarting: (env: ExecutionEnvironment, handler: ProcessHandler) -> Unit = { _, _ -> },
    onStarted: (env: ExecutionEnvironment, handler: ProcessHandler) -> Unit = { _, _ -> },
    onTerminating: (env: ExecutionEnvironment, handler: ProcessHandler) -> Unit = { _, _ -> },
    onTerminated: (env: ExecutionEnvironment, handler: ProcessHandler, exitCode: Int) -> Unit = { _, _, _ -> }
) {
    subscribeToExecution(object : ExecutionListener {
        override fun processStarting(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) =
            ifBuild(handler) { onStarting(env, handler) }

        override fun processStarted(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) =
            ifBuild(handler) { onStarted(env, handler) }

        override fun processTerminating(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) =
            ifBuild(handler) { onTerminating(env, handler) }

        override fun processTerminated(
            executorId: String,
            env: ExecutionEnvironment,
            handler: ProcessHandler,
            exitCode: Int
        ) = ifBuild(handler) { onTerminated(env, handler, exitCode) }

        private fun ifBuild(handler: ProcessHandler, block: () -> Unit) {
            // Only runs whose process handler is a BuildProcessHandler reach the callbacks. All
            // other executions are filtered out.
            if (handler is BuildProcessHandler) {
                block()
            }
        }
    })
}

/**
 * Registers a listener for the [ExecutionListener.processStarting] event.
 */
fun Project.onBuildStarting(handler: (env: ExecutionEnvironment, handler: ProcessHandler) -> Unit) {
    subscribeToBuild(onStarting = handler)
}

/**
 * Registers a listener for the [ExecutionListener.processStarted] event.
 */
fun Project.onBuildStarted(handler: (env: ExecutionEnvironment, handler: ProcessHandler) -> Unit) {
    subscribeToBuild(onStarted = handler)
}

/**
 * Registers a listener for the [ExecutionListener.processTerminating] event.
 */
fun Project.onBuildTerminating(handler: (env: ExecutionEnvironment, handler: ProcessHandler) -> Unit) {
    subscribeToBuild(onTerminating = handler)
}

/**
 * Registers a listener for the [ExecutionListener.processTerminated] event.
 */
fun Project.onBuildTerminated(handler: (env: ExecutionEnvironment, handler: ProcessHandler, exitCode: Int) -> Unit) {
    subscribeToBuild(onTerminated = handler)
}

/**
 * Subscribes to the debug-specific execution events.
 */
fun Project.subscribeToDebug(
    onStarting: (env: ExecutionEnvironment, handler: ProcessHandler) -> Unit = { _, _ -> },
    onStarted: (env: ExecutionEnvironment, handler: ProcessHandler) -> Unit = { _, _ -> },
    onTerminating: (env: ExecutionEnvironment, handler: ProcessHandler) -> Unit = { _, _ -> },
    onTerminated: (env: ExecutionEnvironment, handler: ProcessHandler, exitCode: Int) -> Unit = { _, _, _ -> }
) {
    subscribeToExecution(object : ExecutionListener {
        override fun processStarting(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) =
            ifDebug(executorId) { onStarting(env, handler) }

        override fun processStarted(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) =
            ifDebug(executorId) { onStarted(env, handler) }

        override fun processTerminating(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) =
            ifDebug(executorId) { onTerminating(env, handler) }

        override fun processTerminated(
            executorId: String,
            env: ExecutionEnvironment,
            handler: ProcessHandler,
            exitCode: Int
        ) = ifDebug(executorId) { onTerminated(env, handler, exitCode) }

        private fun ifDebug(executorId: String, block: () -> Unit) {
            // This is an exact, case-sensitive match on the executor id. Runs from executors with
            // any other id are ignored.
            if (executorId == "Debug") {
                block()
            }
        }
    })
}

/**
 * Registers a listener for the [ExecutionListener.processStarting] event.
 */
fun Project.onDebugStarting(handler: (env: ExecutionEnvironment, handler: ProcessHandler) -> Unit) {
    subscribeToDebug(onStarting = handler)
}

/**
 * Registers a listener for the [ExecutionListener.processStarted] event.
 */
fun Project.onDebugStarted(handler: (env: ExecutionEnvironment, handler: ProcessHandler) -> Unit) {
    subscribeToDebug(onStarted = handler)
}

/**
 * Registers a listener for the [ExecutionListener.processTerminating] event.
 */
fun Project.onDebugTerminating(handler: (env: ExecutionEnvironment, handler: ProcessHandler) -> Unit) {
    subscribeToDebug(onTerminating = handler)
}

/**
 * Registers a listener for the [ExecutionListener.processTerminated] event.
 */
fun Project.onDebugTerminated(handler: (env: ExecutionEnvironment, handler: ProcessHandler, exitCode: Int) -> Unit) {
    subscribeToDebug(onTerminated = handler)
}

/**
 * Subscribes to the testing events.
 */
fun Project.subscribeToTestExecution(listener: TestExecutionListener) {
    // Every event is forwarded one-to-one to the listener under the same name and arguments.
    subscribe(SMTRunnerEventsListener.TEST_STATUS, object : SMTRunnerEventsListener {
        override fun onTestingStarted(testsRoot: SMTestProxy.SMRootTestProxy) =
            listener.onTestingStarted(testsRoot)

        override fun onTestingFinished(testsRoot: SMTestProxy.SMRootTestProxy) =
            listener.onTestingFinished(testsRoot)

        override fun onTestsCountInSuite(count: Int) =
            listener.onTestsCountInSuite(count)

        override fun onTestStarted(test: SMTestProxy) =
            listener.onTestStarted(test)

        override fun onTestFinished(test: SMTestProxy) =
            listener.onTestFinished(test)

        override fun onTestFailed(test: SMTestProxy) =
            listener.onTestFailed(test)

        override fun onTestIgnored(test: SMTestProxy) =
            listener.onTestIgnored(test)

        override fun onSuiteFinished(suite: SMTestProxy) =
            listener.onSuiteFinished(suite)

        override fun onSuiteStarted(suite: SMTestProxy) =
            listener.onSuiteStarted(suite)

        override fun onCustomProgressTestsCategory(categoryName: String?, testCount: Int) =
            listener.onCustomProgressTestsCategory(categoryName, testCount)

        override fun onCustomProgressTestStarted() =
            listener.onCustomProgressTestStarted()

        override fun onCustomProgressTestFailed() =
            listener.onCustomProgressTestFailed()

        override fun onCustomProgressTestFinished() =
            listener.onCustomProgressTestFinished()

        override fun onSuiteTreeNodeAdded(testProxy: SMTestProxy) =
            listener.onSuiteTreeNodeAdded(testProxy)

        override fun onSuiteTreeStarted(suite: SMTestProxy) =
            listener.onSuiteTreeStarted(suite)
    })
}

/**
 * Forwards VFS events for files in the project's content to the [listener].
 */
fun Project.subscribeToFileEvents(listener: FileEventListener) {
    subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
        override fun before(events: MutableList<out VFileEvent>) {
            events.forEach {
                // Deletions are handled in before(), while the file still exists and its content
                // membership can still be checked. Events without a file are skipped.
                if (it is VFileDeleteEvent && index.isInContent(it.file ?: return@forEach)) {
                    listener.onDelete(it)
                }
            }
        }

        override fun after(events: MutableList<out VFileEvent>) {
            events.forEach {
                // This runs after the change, so a moved file is checked at its new location, and
                // a copy at its new file. A file moved or copied out of the content is not
                // reported, and one moved or copied into it is. Deletions never reach this branch
                // because they are handled in before(). Events without a file, and event types not
                // listed, are dropped.
                val file = if (it is VFileCopyEvent) it.findCreatedFile() else it.file
                if (index.isInContent(file ?: return@forEach)) {
                    when (it) {
                        is VFileMoveEvent -> listener.onMove(it)
                        is VFileCopyEvent -> listener.onCopy(it)
                        is VFileCreateEvent -> listener.onCreate(it)
                        is VFileContentChangeEvent -> listener.onEdit(it)
                        is VFilePropertyChangeEvent -> listener.onPropertyChange(it)
                    }
                }
            }
        }
    })
}

/**
 * Returns the project of the focused component, falling back to the first open project or the default project.
 */
fun ProjectManager.getBestProject(dataManager: DataManager = DataManager.getInstance()): Project {
    // The focused data context is awaited for at most 1000 ms. Only a timeout falls back to the
    // other sources; any other exception from blockingGet propagates.
    val context = try {
        dataManager.dataContextFromFocusAsync
            .blockingGet(1000)
    } catch (e: TimeoutException) {
        null
    }

    // The fallback order is the focused component's project, then the first open project, then the
    // default project, so this never returns null.
    return context?.getData(CommonDataKeys.PROJECT) ?: openProjects.firstOrNull() ?: defaultProject
}
