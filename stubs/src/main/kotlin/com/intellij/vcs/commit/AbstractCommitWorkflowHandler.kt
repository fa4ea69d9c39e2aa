// Stand-in for the host IDE's commit workflow handler: ties a commit workflow to the commit dialog that shows it.
package com.intellij.vcs.commit

abstract class AbstractCommitWorkflowHandler<W : Any, U : CommitWorkflowUi>(val workflow: W, val ui: U)
