// Stand-in for the host IDE's VcsDataKeys: the commit dialog's data in a DataContext.
package com.intellij.openapi.vcs

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.vcs.ui.CommitMessage
import com.intellij.vcs.commit.AbstractCommitWorkflowHandler

object VcsDataKeys {
    @JvmField val COMMIT_WORKFLOW_HANDLER: DataKey<AbstractCommitWorkflowHandler<*, *>> = DataKey.create("Vcs.CommitWorkflowHandler")
    @JvmField val COMMIT_MESSAGE_CONTROL: DataKey<CommitMessage> = DataKey.create("Vcs.MessageControl")
}
