package com.github.cyvotia.chat.conversation.agent.rpc.command

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand

/**
 * Asks the language server for the models the user can pick.
 */
class CopilotModelsCommand : JsonRpcCommand<Array<CopilotModel>> {
    override val commandName: String
        get() = "copilot/models"

    override val responseType: Class<Array<CopilotModel>>
        get() = Array<CopilotModel>::class.java
}
