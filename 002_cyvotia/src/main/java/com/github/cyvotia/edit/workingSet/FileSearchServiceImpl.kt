package com.github.cyvotia.edit.workingSet

import com.github.cyvotia.platform.utils.FileUtil
import com.github.cyvotia.platform.utils.getLibrariesScope
import com.github.cyvotia.platform.utils.getProjectScope
import com.github.cyvotia.platform.utils.newActionEvent
import com.github.cyvotia.platform.utils.runOnEdtAndWait
import com.github.cyvotia.platform.utils.runOnPooledThread
import com.github.cyvotia.platform.utils.runReadAction
import com.github.cyvotia.platform.utils.uri
import com.intellij.icons.AllIcons
import com.intellij.ide.actions.searcheverywhere.FileSearchEverywhereContributor
import com.intellij.ide.util.scopeChooser.ScopeDescriptor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.ConcurrencyUtil

/**
 * Both contributors are built once, at creation: one for the project scope and one for the
 * libraries scope.
 */
fun FileSearchService(project: Project): FileSearchService = object : FileSearchService {
    private val projectSearchService = searchService(getProjectScope(project))
    private val librariesSearchService = searchService(getLibrariesScope(project))
    private val searchResultsFilter = SearchResultsFilter(project)

    // These hold the indicators of the last search so the next search can cancel it.
    private var previousProjectSearchProgressIndicator: ProgressIndicator? = null
    private var previousLibrariesSearchProgressIndicator: ProgressIndicator? = null


    // Files excluded by FileUtil are skipped, and so are those in excludedUris. The limit is
    // checked after each open file.
    override fun getOpenFiles(limit: Int, excludedUris: Set<String>): List<FileSearchResult> {
        val openFiles = ArrayList<FileSearchResult>()
        for (openFile in FileEditorManager.getInstance(project).openFiles) {
            if (FileUtil.isFileSearchExcludedFile(openFile)) continue
            if (!excludedUris.contains(openFile.uri)) {
                openFiles.add(toFileSearchResult(openFile))
            }
            if (openFiles.size >= limit) {
                return openFiles
            }
        }
        return openFiles
    }

    override fun search(
        query: String,
        resultsLimit: Int,
        excludedUris: Set<String>,
        resultConsumer: (List<FileSearchResult>) -> Unit
    ): ProgressIndicator {
        cancelPreviousSearch()

        val searchResults = ArrayList<FileSearchResult>()
        // Project files are searched first. Libraries are queried only if the project results fall
        // short, and only for the remainder. For example, with a limit of 20 and 15 project hits,
        // libraries are asked for 5. The consumer gets one combined list.
        val searchProgressIndicator =
            search(projectSearchService, FileSource.PROJECT, query, resultsLimit, excludedUris) { projectResults ->
                searchResults.addAll(projectResults)
                if (searchResults.size < resultsLimit) {
                    val pathProgressIndicator = search(
                        librariesSearchService,
                        FileSource.LIBRARY,
                        query,
                        resultsLimit - searchResults.size,
                        excludedUris
                    ) { libraryResults ->
                        searchResults.addAll(libraryResults)
                        resultConsumer(searchResults)
                    }
                    // This is stored so a later search also cancels the library phase. Callers
                    // only receive the project indicator.
                    previousLibrariesSearchProgressIndicator = pathProgressIndicator
                } else {
                    resultConsumer(searchResults)
                }
            }
        previousProjectSearchProgressIndicator = searchProgressIndicator
        return searchProgressIndicator
    }

    private fun cancelPreviousSearch() {
        previousLibrariesSearchProgressIndicator?.cancel()
        previousProjectSearchProgressIndicator?.cancel()
    }

    private fun search(
        contributor: FileSearchEverywhereContributor?,
        source: FileSource,
        query: String,
        resultsLimit: Int,
        excludedUris: Set<String>,
        resultConsumer: (List<FileSearchResult>) -> Unit
    ): ProgressIndicator {
        // Each search gets a fresh indicator. With no contributor it comes back already cancelled
        // and the consumer is never called.
        val progressIndicator: ProgressIndicator = EmptyProgressIndicator()
        if (contributor == null) {
            progressIndicator.cancel()
            return progressIndicator
        }

        // Results reach the consumer on this pooled thread, not on the EDT.
        runOnPooledThread(ConcurrencyUtil.underThreadNameRunnable("Copilot Edits File Search") {
            val results = contributor.search(
                query,
                progressIndicator,
                resultsLimit + excludedUris.size
            )
                .items.mapNotNull { descriptor ->
                    runReadAction {
                        // Descriptors that are not files or directories are dropped.
                        val item = (descriptor as? PsiFileSystemItem) ?: return@runReadAction null
                        if (excludedUris.contains(item.virtualFile.uri)) return@runReadAction null
                        if (!searchResultsFilter.isNotExcluded(item)) return@runReadAction null
                        toFileSearchResult(item, source)
                    }
                }
            resultConsumer(results)
        })
        return progressIndicator
    }

    private fun searchService(searchScope: GlobalSearchScope): FileSearchEverywhereContributor {
        // The contributor is built on the EDT, and the caller blocks until it is ready.
        return runOnEdtAndWait {
            FileSearchEverywhereContributor(newActionEvent(project)).apply { setScope(ScopeDescriptor(searchScope)) }
        }
    }

    private fun toFileSearchResult(item: PsiFileSystemItem, source: FileSource): FileSearchResult {
        val icon = item.getIcon(0)
        val file = item.virtualFile
        val name = item.virtualFile.name
        val path = getPresentablePath(item.virtualFile)
        return FileSearchResult(source, file, icon, name, path)
    }

    private fun toFileSearchResult(file: VirtualFile): FileSearchResult {
        // Files outside project source content are labelled LIBRARY.
        val source =
            if (ProjectFileIndex.getInstance(project)
                    .isInSourceContent(file)
            ) FileSource.PROJECT else FileSource.LIBRARY
        val item = PsiManager.getInstance(project).findFile(file)
        // A file with no PSI counterpart falls back to the plain text icon.
        val icon = item?.getIcon(0) ?: AllIcons.FileTypes.Text
        val name = file.name
        val path = getPresentablePath(file)
        return FileSearchResult(source, file, icon, name, path).also {
            // excluded files are still returned unchanged
            if (FileUtil.isFileSearchExcludedFile(file)) {
            }
        }
    }

    // With basePath /work/app, /work/app/a.txt gives "a.txt" and /work/app/src/b.kt gives
    // "/src/b.kt". Files outside the base keep their full path.
    private fun getPresentablePath(file: VirtualFile): String {
        val projectPath = project.basePath
        if (projectPath != null) {
            return if (file.parent != null && projectPath == file.parent.path) {
                file.name
            } else {
                file.path.removePrefix(projectPath)
            }
        }
        return file.path
    }
}
