package com.github.cyvotia.debug

import com.github.cyvotia.lang.agent.rpc.JsonRpcCommand

/** Asks the language server for the CA certificates it trusts, in PEM. */
class ListCertificatesCommand : JsonRpcCommand<ListCertificatesCommandResponse> {
    override val commandName: String
        get() = "debug/listCertificates"
    override val responseType: Class<ListCertificatesCommandResponse>
        get() = ListCertificatesCommandResponse::class.java
}
