// Stand-in for the host IDE's CommitWorkflowUi: the commit dialog, with the changes ticked for the commit.
package com.intellij.vcs.commit

import com.intellij.openapi.vcs.changes.Change

interface CommitWorkflowUi {
    val includedChanges: List<Change>
}
