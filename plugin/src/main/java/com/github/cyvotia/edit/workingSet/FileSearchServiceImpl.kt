/*
 * Finds files for a query with the IDE's file search-everywhere contributor on a pooled thread:
 * first over project scope, then over library scope for any shortfall. It also lists the files
 * open in editors. Each search has its own progress indicator, and every call to search cancels
 * the indicators of the previous call. Hits are dropped if their URI is excluded or
 * SearchResultsFilter rejects them, then turned into FileSearchResult values.
 */
package com.github.cyvotia.edit.workingSet

import com.github.cyvotia.platform.utils.librariesScope
import com.github.cyvotia.platform.utils.newActionEvent
import com.github.cyvotia.platform.utils.projectScope
import com.github.cyvotia.platform.utils.runOnEdtAndWait
import com.github.cyvotia.platform.utils.runOnPooledThread
import com.github.cyvotia.platform.utils.runReadAction
import com.github.cyvotia.platform.utils.getUri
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

internal class FileSearchServiceImpl(private val project: Project) : FileSearchService {
    /**
     * Both contributors are built once, when this object is constructed, and either may be null; a
     * search with a null contributor returns at once.
     */
    private val projectSearchService = searchService(project.projectScope)
    private val librariesSearchService = searchService(project.librariesScope)
    private val searchResultsFilter = SearchResultsFilter(project)

    private var previousProjectSearchProgressIndicator: ProgressIndicator? = null
    private var previousLibrariesSearchProgressIndicator: ProgressIndicator? = null

    /**
     * Walks the open files in order and skips excluded URIs; the size check follows each add, so
     * the walk stops once the limit is reached.
     */
    override fun getOpenFiles(limit: Int, excludedUris: Set<String>): List<FileSearchResult> {
        val fileEditorManager = FileEditorManager.getInstance(project)
        val fileList = mutableListOf<FileSearchResult>()
        for (file in fileEditorManager.openFiles) {
            if (file.getUri() !in excludedUris) {
                fileList.add(file.toFileSearchResult())
            }
            if (fileList.size >= limit) {
                break
            }
        }
        return fileList
    }

    override fun search(
        query: String,
        resultsLimit: Int,
        excludedUris: Set<String>,
        resultConsumer: (List<FileSearchResult>) -> Unit
    ): ProgressIndicator {
        // This keeps a slower earlier search from delivering its results after this one has
        // started.
        cancelPreviousSearch()
        val searchResults = mutableListOf<FileSearchResult>()
        val progressIndicator =
            search(projectSearchService, FileSource.PROJECT, query, resultsLimit, excludedUris) { projectResults ->
                searchResults.addAll(projectResults)
                // Libraries are searched only for the shortfall. With a limit of 15 and 10 project
                // hits, libraries are asked for 5; without a library contributor the project hits
                // are delivered as they are. The consumer runs once, on a pooled thread, and
                // receives this same mutable list.
                if (searchResults.size < resultsLimit && librariesSearchService != null) {
                    previousLibrariesSearchProgressIndicator = search(
                        librariesSearchService,
                        FileSource.LIBRARY,
                        query,
                        resultsLimit - searchResults.size,
                        excludedUris
                    ) { librariesResults ->
                        searchResults.addAll(librariesResults)
                        resultConsumer(searchResults)
                    }
                } else {
                    resultConsumer(searchResults)
                }
            }
        // Only the project indicator is returned; cancelling it before the project search finishes
        // also stops the library search from starting.
        previousProjectSearchProgressIndicator = progressIndicator
        return progressIndicator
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
        // Each search gets a fresh indicator; with no contributor it comes back already cancelled,
        // and the consumer is never called.
        val progressIndicator = EmptyProgressIndicator()
        if (contributor == null) {
            progressIndicator.cancel()
            return progressIndicator
        }

        val runnable = ConcurrencyUtil.underThreadNameRunnable("Copilot Edits File Search") {
            // Request extra results to make up for excluded files
            val items = contributor.search(query, progressIndicator, resultsLimit + excludedUris.size).items
            // With a limit of 5 and 3 excluded URIs, the contributor is asked for 8 items, and at
            // most 5 of those that pass are handed on.
            val fileSearchResults = mutableListOf<FileSearchResult>()
            for (item in items) {
                runReadAction {
                    // Each item is checked inside a read action; items that are not file-system
                    // items are dropped.
                    if (item is PsiFileSystemItem && item.virtualFile.getUri() !in excludedUris && searchResultsFilter.isNotExcluded(item)) {
                        fileSearchResults.add(item.toFileSearchResult(source))
                    }
                }
            }
            // A search cancelled by a newer one delivers nothing, and the extra items stay out.
            if (!progressIndicator.isCanceled) resultConsumer(fileSearchResults.take(resultsLimit))
        }
        // The caller gets the indicator right away, while the search and the consumer call both
        // run on the pooled thread.
        runOnPooledThread(runnable)
        return progressIndicator
    }

    /**
     * Builds a file contributor limited to the given scope, with an action event for this project,
     * through runOnEdtAndWait.
     */
    private fun searchService(scope: GlobalSearchScope): FileSearchEverywhereContributor? {
        return runOnEdtAndWait {
            FileSearchEverywhereContributor(project.newActionEvent()).apply {
                setScope(ScopeDescriptor(scope))
            }
        }
    }

    /**
     * The source is the one of the scoped search that found the item.
     */
    private fun PsiFileSystemItem.toFileSearchResult(source: FileSource): FileSearchResult {
        return FileSearchResult(
            source = source,
            file = virtualFile,
            icon = getIcon(0),
            name = virtualFile.name,
            presentablePath = virtualFile.getPresentablePath()
        )
    }

    /**
     * Open files have no search scope, so the source is worked out here: files in source content
     * count as PROJECT, and every other file counts as LIBRARY; without a PSI file the text icon
     * is used.
     */
    private fun VirtualFile.toFileSearchResult(): FileSearchResult {
        val source =
            if (ProjectFileIndex.getInstance(project).isInSourceContent(this)) FileSource.PROJECT else FileSource.LIBRARY
        val psiFile = PsiManager.getInstance(project).findFile(this)
        val icon = psiFile?.getIcon(0) ?: AllIcons.FileTypes.Text
        return FileSearchResult(
            source = source,
            file = this,
            icon = icon,
            name = this.name,
            presentablePath = getPresentablePath()
        )
    }

    /**
     * With base /proj, /proj/A.kt gives A.kt and /proj/src/A.kt gives /src/A.kt, keeping the
     * slash; /other/B.kt stays whole, since removePrefix leaves it unchanged, and with no base
     * path the full path is returned.
     */
    private fun VirtualFile.getPresentablePath(): String {
        val basePath = project.basePath
        return if (basePath != null) {
            if (parent != null && basePath == parent!!.path) {
                name
            } else {
                path.removePrefix(basePath)
            }
        } else {
            path
        }
    }
}
