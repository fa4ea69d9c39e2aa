package com.github.cyvotia.chat.references

import com.intellij.openapi.progress.ProgressIndicator

interface FileSearchService {
    /**
     * Results arrive through resultConsumer; cancelling the returned indicator stops the search.
     */
    fun search(
        query: String,
        resultsLimit: Int,
        excludedUris: Set<String>,
        resultConsumer: (List<FileSearchResult>) -> Unit,
    ): ProgressIndicator

    /**
     * The files open in editors, at once.
     */
    fun getOpenFiles(limit: Int, excludedUris: Set<String>): List<FileSearchResult>
}
