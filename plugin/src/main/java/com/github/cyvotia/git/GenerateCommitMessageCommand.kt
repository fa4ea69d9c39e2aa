package com.github.cyvotia.git

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand

/** Asks the language server for a commit message that describes the given unified diffs. */
class GenerateCommitMessageCommand(val diffs: List<String>) : JsonRpcCommand<GenerateCommitMessageResponse> {
    override val commandName: String
        get() = "git/generateCommitMessage"
    override val responseType: Class<GenerateCommitMessageResponse>
        get() = GenerateCommitMessageResponse::class.java
}
