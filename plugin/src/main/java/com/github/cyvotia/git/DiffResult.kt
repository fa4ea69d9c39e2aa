package com.github.cyvotia.git

/**
 * The diffs of the changes to commit, or why there are none.
 */
sealed class DiffResult {
    object NoChanges : DiffResult()

    object AllChangesOmitted : DiffResult()

    data class Success(val diffs: List<String>) : DiffResult()
}
