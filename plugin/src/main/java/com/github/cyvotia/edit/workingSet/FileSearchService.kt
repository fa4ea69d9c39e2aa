/*
 * Declares an asynchronous file search that returns a progress indicator and hands its results to
 * a callback, plus a listing of open files.
 */
package com.github.cyvotia.edit.workingSet

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project

interface FileSearchService {
    fun search(
        query: String,
        resultsLimit: Int = 15,
        excludedUris: Set<String> = emptySet(),
        resultConsumer: (List<FileSearchResult>) -> Unit
    ): ProgressIndicator

    fun getOpenFiles(limit: Int = 15, excludedUris: Set<String> = emptySet()): List<FileSearchResult>
}

/**
 * A factory function named like the interface, backed by FileSearchServiceImpl.
 */
fun FileSearchService(project: Project): FileSearchService = FileSearchServiceImpl(project)
