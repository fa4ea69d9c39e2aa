package com.github.cyvotia.status

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand

/** Asks the language server for the sign-in state and the signed-in user. */
class CheckStatusCommand : JsonRpcCommand<CheckStatusResponse> {
    override val commandName: String
        get() = "checkStatus"
    override val responseType: Class<CheckStatusResponse>
        get() = CheckStatusResponse::class.java
}
