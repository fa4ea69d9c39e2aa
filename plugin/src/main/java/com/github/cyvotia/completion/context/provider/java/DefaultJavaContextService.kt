/*
 * Builds completion context for a Java source file: its URI, its language level as a Java version,
 * and the full source text of project classes it uses, either through import statements or as
 * unqualified names from its own package. The external dependency set is passed empty. Once
 * indexes are ready, the editor's selected file is tracked: setActiveFile cancels the previous
 * refresh job, stores an Updating result backed by a channel, then computes the context in a
 * coroutine and recomputes it every 15 seconds. contextForFile returns that stored result for the
 * selected file and computes any other file synchronously.
 */
package com.github.cyvotia.completion.context.provider.java

import com.github.cyvotia.platform.utils.getUri
import com.github.cyvotia.platform.utils.onDisposed
import com.github.cyvotia.platform.utils.runReadAction
import com.github.cyvotia.platform.utils.runWhenIndexReady
import com.github.cyvotia.platform.utils.runWhenInitialized
import com.github.cyvotia.platform.utils.subscribe
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.psi.JavaRecursiveElementWalkingVisitor
import com.intellij.psi.util.PsiUtilCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

internal data class DefaultJavaContextService(private val scope: CoroutineScope, private val project: Project) :
    JavaContextService {

    /**
     * Selected file and its latest result; replaced or cleared only by setActiveFile and read by
     * contextForFile.
     */
    private var activeFile: ActiveFile? = null
    /**
     * Refresh coroutine for activeFile; cancelled before each replacement and when the project is
     * disposed.
     */
    private var updateActiveFileJob: Job? = null

    override fun contextForFile(file: VirtualFile): JavaContextResult? {
        activeFile?.let {
            // A hit only happens for the selected file, and its context can be Updating or up to
            // 15 seconds old.
            if (it.file == file) return it.context
        }
        // For any other file this blocks the caller until the context is built and never yields
        // Updating; null for compiled classes and non-Java files.
        return getContextForFile(file)?.let { JavaContextResult.Success(it) }
    }

    private fun initFileListener() {
        project.runWhenIndexReady {
            project.runWhenInitialized {
                // Picks up an editor that is already selected, since selectionChanged only reports
                // later changes.
                FileEditorManager.getInstance(project).selectedEditor?.file?.let { setActiveFile(it) }
            }

            project.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
                override fun selectionChanged(event: FileEditorManagerEvent) {
                    // newFile is null when no editor remains selected, which clears activeFile.
                    setActiveFile(event.newFile)
                }
            })
        }
    }

    internal fun setActiveFile(file: VirtualFile?) {
        // Cancelling first keeps at most one refresh loop running for the field's current entry.
        updateActiveFileJob?.cancel()

        if (file == null) {
            activeFile = null
            return
        }

        // Publish an updating result first, then compute the context and refresh it every 15 seconds
        val updatesChannel = Channel<JavaContext>(Channel.UNLIMITED)
        val active = ActiveFile(file, JavaContextResult.Updating(updatesChannel)).also { activeFile = it }

        // The loop writes into the captured active object rather than the field, so a job that is
        // still finishing cannot overwrite a newer file's entry.
        updateActiveFileJob = scope.launch {
            // At most one item is sent; the channel closes even when the computation fails or is
            // cancelled, so no reader waits for ever.
            var context = try {
                getContextForFile(file)?.also { updatesChannel.send(it) }
            } finally {
                updatesChannel.close()
            }
            while (isActive) {
                // The first pass publishes the initial result; a null context stores null, which
                // contextForFile then returns for this file.
                active.context = context?.let { JavaContextResult.Success(it) }
                delay(15.seconds)
                context = getContextForFile(file)
            }
        }
    }

    /**
     * runBlocking on Dispatchers.Default holds the calling thread until done; each PSI step takes
     * its own read action.
     */
    private fun getContextForFile(file: VirtualFile): JavaContext? = runBlocking(Dispatchers.Default) {
        // Compiled classes are skipped before any PSI lookup.
        if (file.extension == "class") return@runBlocking null

        val javaFile = toPsiJavaFile(file) ?: return@runBlocking null

        JavaContext(file.getUri(), getJavaVersion(javaFile), getLocalImports(javaFile), emptySet())
    }

    private fun toPsiJavaFile(file: VirtualFile) =
        runReadAction { PsiManager.getInstance(project).findFile(file) as? PsiJavaFile }

    private fun getJavaVersion(javaFile: PsiJavaFile) = javaFile.languageLevel.toJavaVersion().toString()

    private fun getLocalImports(javaFile: PsiJavaFile): Set<LocalJavaImport> = runReadAction {
        val localImports = mutableSetOf<LocalJavaImport>()

        // Unresolved imports are skipped; for each resolved one the whole text of the target's
        // containing file is kept.
        javaFile.importList?.allImportStatements?.forEach { importStatement ->
            importStatement.resolve()?.let { resolvedElement ->
                val virtualFile = PsiUtilCore.getVirtualFile(resolvedElement)

                // Drops the file itself and anything the index marks as library classes or library
                // sources.
                if (virtualFile != null && virtualFile != javaFile.virtualFile && isLocalProjectFile(virtualFile)) {
                    val uri = virtualFile.getUri()
                    val text = resolvedElement.containingFile.text

                    localImports.add(LocalJavaImport(uri, text))
                }
            }
        }

        // Same-package classes need no import statement, so a separate tree walk finds them and
        // its results are merged here.
        localImports + getImplicitLocalImports(javaFile)
    }

    private fun getImplicitLocalImports(javaFile: PsiJavaFile): Set<LocalJavaImport> {
        val implicitImports = mutableSetOf<LocalJavaImport>()
        val currentPackage = javaFile.packageName

        // Calling super first also visits nested references such as type arguments.
        javaFile.accept(object : JavaRecursiveElementWalkingVisitor() {
            override fun visitReferenceElement(reference: PsiJavaCodeReferenceElement) {
                super.visitReferenceElement(reference)

                // Only simple names are considered; qualified references are skipped.
                if (reference.qualifier != null) return

                val refClass = reference.resolve() as? PsiClass ?: return
                val refJavaFile = refClass.containingFile as? PsiJavaFile ?: return

                // E.g. in package a.b, an unqualified Helper resolving to a.b.Helper in another
                // file is kept, while classes of this same file or of other packages are dropped.
                if (refJavaFile.packageName != currentPackage || refJavaFile == javaFile) return

                val virtualFile = PsiUtilCore.getVirtualFile(refClass) ?: return
                if (!isLocalProjectFile(virtualFile)) return

                val uri = virtualFile.getUri()
                val text = refJavaFile.text

                implicitImports.add(LocalJavaImport(uri, text))
            }
        })

        return implicitImports
    }

    private fun isLocalProjectFile(file: VirtualFile): Boolean {
        val fileIndex = ProjectFileIndex.getInstance(project)
        // Both index queries run inside a single read action.
        return runReadAction { !fileIndex.isInLibraryClasses(file) && !fileIndex.isInLibrarySource(file) }
    }

    @Suppress("unused")
    private fun getExternalDependencies(javaFile: PsiJavaFile): Set<ExternalJavaDependency> {
        val dependencies = mutableSetOf<ExternalJavaDependency>()

        val module = ModuleUtilCore.findModuleForFile(javaFile) ?: return dependencies
        val orderEnumerator = ModuleRootManager.getInstance(module)
            .orderEntries()
            .withoutSdk()
            .withoutModuleSourceEntries()
            .recursively()

        orderEnumerator.forEachLibrary { library -> addLibraryDependency(library, dependencies) }

        return dependencies
    }

    private fun addLibraryDependency(library: Library, dependencies: MutableSet<ExternalJavaDependency>): Boolean {
        JavaLibraryParser.parseLibrary(library.presentableName)?.let { dependency -> dependencies.add(dependency) }

        return true
    }

    init {
        // Registered at construction, so tracking starts as soon as the service exists.
        initFileListener()
        // The refresh loop runs in the provider's scope, which outlives the project, so it ends
        // with the project.
        project.onDisposed { updateActiveFileJob?.cancel() }
    }
}
