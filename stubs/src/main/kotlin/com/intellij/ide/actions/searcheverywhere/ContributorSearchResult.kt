// Stand-in for the host IDE's ContributorSearchResult: the items one search found, and whether it stopped at the limit.
package com.intellij.ide.actions.searcheverywhere

class ContributorSearchResult<T>(val items: List<T>, val hasMoreItems: Boolean)
