package com.github.cyvotia.debug

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand

/** Asks the language server for its diagnostics report. */
class DiagnosticsCommand : JsonRpcCommand<DiagnosticsCommandResponse> {
    override val commandName: String
        get() = "debug/diagnostics"
    override val responseType: Class<DiagnosticsCommandResponse>
        get() = DiagnosticsCommandResponse::class.java
}
