package com.github.cyvotia.settings.completionModel

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand

/** Asks the language server for the models it offers, with the scopes each serves. */
class CompletionModelsCommand : JsonRpcCommand<Array<CompletionModel>> {
    override val commandName: String
        get() = "copilot/models"
    override val responseType: Class<Array<CompletionModel>>
        get() = Array<CompletionModel>::class.java
}
