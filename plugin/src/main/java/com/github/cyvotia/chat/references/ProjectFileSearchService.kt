/*
 * Builds a project file search from two search-everywhere file contributors, one scoped to project
 * content and one to libraries, plus a direct listing of files open in editors. A query cancels
 * the indicators of the previous query, then searches the project on a pooled thread. Only if that
 * returns fewer results than the limit does it chain a library search for the remainder, so the
 * consumer receives one combined list. The only mutable state is the pair of last indicators. Each
 * hit is filtered by excluded URIs and SearchResultsFilter, then mapped to a FileSearchResult with
 * its source, icon and a path shown relative to the project base.
 */
package com.github.cyvotia.chat.references

import com.github.cyvotia.platform.utils.FileUtil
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
import javax.swing.Icon

/**
 * Provides project files search capabilities.
 */
fun FileSearchService(project: Project): FileSearchService = object : FileSearchService {

    // Each contributor is built once, when the object is created, through searchService on the
    // EDT; if one is null, searches of that scope get an already-cancelled indicator and deliver
    // no results.
    private val projectSearchService = searchService(project.projectScope)
    private val librariesSearchService = searchService(project.librariesScope)
    private val searchResultsFilter = SearchResultsFilter(project)

    // Held only so the next query can cancel both searches of the previous one; the library
    // indicator is assigned from inside the project search's callback, on the pooled thread.
    private var previousProjectSearchProgressIndicator: ProgressIndicator? = null
    private var previousLibrariesSearchProgressIndicator: ProgressIndicator? = null

    override fun getOpenFiles(limit: Int, excludedUris: Set<String>): List<FileSearchResult> =
        mutableListOf<FileSearchResult>().apply {
            for (file in FileEditorManager.getInstance(project).openFiles) {
                if (FileUtil.isFileSearchExcludedFile(file)) continue
                if (file.getUri() !in excludedUris) {
                    add(toFileSearchResult(file))
                }
                // The size check follows each file, so a limit of zero or less yields at most one
                // result.
                if (size >= limit) break
            }
        }

    override fun search(
        query: String,
        resultsLimit: Int,
        excludedUris: Set<String>,
        resultConsumer: (List<FileSearchResult>) -> Unit,
    ): ProgressIndicator = cancelPreviousSearch().let {
        // The project results collected here are the list handed to the consumer after the library
        // results are appended. Example: with a limit of 10, if the project yields 7, libraries
        // are asked for 3; if it yields 10, the consumer gets them at once.
        val searchResults = mutableListOf<FileSearchResult>()
        search(
            searchService = projectSearchService,
            source = FileSource.PROJECT,
            query = query,
            resultsLimit = resultsLimit,
            excludedUris = excludedUris
        ) {
            searchResults.addAll(it)
            if (searchResults.size < resultsLimit && librariesSearchService != null) {
                // Continue searching in libraries only if there are still results to return, and
                // a library contributor to ask
                search(
                    searchService = librariesSearchService,
                    source = FileSource.LIBRARY,
                    query = query,
                    resultsLimit = resultsLimit - searchResults.size,
                    excludedUris = excludedUris
                ) {
                    searchResults.addAll(it)
                    resultConsumer(searchResults)
                }.let { previousLibrariesSearchProgressIndicator = it }
            } else {
                // Also reached when there is no library contributor, so the project results alone
                // are delivered.
                resultConsumer(searchResults)
            }
        }.also {
            // The returned indicator is the project search's; cancelling it does not stop a
            // library search already chained from it.
            previousProjectSearchProgressIndicator = it
        }
    }

    private fun cancelPreviousSearch() {
        previousLibrariesSearchProgressIndicator?.cancel()
        previousProjectSearchProgressIndicator?.cancel()
    }

    private fun search(
        searchService: FileSearchEverywhereContributor?,
        source: FileSource,
        query: String,
        resultsLimit: Int,
        excludedUris: Set<String>,
        resultConsumer: (List<FileSearchResult>) -> Unit,
    ): ProgressIndicator = EmptyProgressIndicator().also { progressIndicator ->
        if (searchService == null) {
            // Cancelled at once so a caller checking the returned indicator sees that no search
            // runs.
            progressIndicator.cancel()
            return@also
        }

        // The same indicator passed to the contributor is checked before delivery, so
        // cancelPreviousSearch can stop both the lookup and its callback.
        val searchTask = ConcurrencyUtil.underThreadNameRunnable("Copilot Chat File Search") {
            val results = mutableListOf<FileSearchResult>()

            // Search more even if some items are excluded to increase recall
            val suggestions: List<Any> =
                searchService.search(query, progressIndicator, resultsLimit + excludedUris.size).items

            // With limit 10 and 3 excluded URIs, 13 items are requested. The filtered list is
            // trimmed back to the limit.
            for (item in suggestions) {
                // Each item is read in its own read action, since PSI and its virtual file are
                // accessed here off the EDT.
                runReadAction {
                    if (item is PsiFileSystemItem) {
                        // A hit must pass both the caller's URI exclusions and
                        // SearchResultsFilter; items that are not PsiFileSystemItem are dropped.
                        if (item.virtualFile.getUri() !in excludedUris && searchResultsFilter.isNotExcluded(item)) {
                            results.add(toFileSearchResult(item, source))
                        }
                    }
                }
            }

            // This runs on the pooled thread, not the EDT. A search cancelled by a newer one
            // delivers nothing.
            if (!progressIndicator.isCanceled) resultConsumer(results.take(resultsLimit))
        }

        runOnPooledThread(searchTask)
    }

    private fun searchService(scope: GlobalSearchScope): FileSearchEverywhereContributor? = runOnEdtAndWait {
        // FileSearchEverywhereContributor must be created on EDT thread
        FileSearchEverywhereContributor(project.newActionEvent()).also {
            it.scope = ScopeDescriptor(scope)
        }
    }

    private fun toFileSearchResult(item: PsiFileSystemItem, source: FileSource): FileSearchResult {
        // The icon is requested with no extra flags.
        val icon: Icon = item.getIcon(0)
        val file: VirtualFile = item.virtualFile

        return FileSearchResult(
            source = source,
            file = file,
            icon = icon,
            fileName = item.virtualFile.name,
            path = item.virtualFile.getPresentablePath()
        )
    }

    private fun toFileSearchResult(file: VirtualFile): FileSearchResult {
        // Any open file outside project source content, including one outside the project
        // entirely, is labelled LIBRARY.
        val source = FileSource.PROJECT.takeIf {
            ProjectFileIndex.getInstance(project).isInSourceContent(file)
        } ?: FileSource.LIBRARY

        val psiFile = PsiManager.getInstance(project).findFile(file)
        // Falls back to the plain text icon when the file has no PSI counterpart.
        val icon = psiFile?.getIcon(0) ?: AllIcons.FileTypes.Text

        return FileSearchResult(
            source = source,
            file = file,
            icon = icon,
            fileName = file.name,
            path = file.getPresentablePath()
        ).also {
            if (FileUtil.isFileSearchExcludedFile(file)) {
            }
        }
    }

    private fun VirtualFile.getPresentablePath(): String {
        val basePath = project.basePath

        if (basePath != null) {
            // Example with base /work/app: /work/app/a.kt shows as a.kt, /work/app/src/a.kt as
            // /src/a.kt with its leading slash, and a file outside the base keeps its full path.
            return if (basePath == parent?.path) {
                name
            } else {
                path.removePrefix(basePath)
            }
        }

        return path
    }

}
