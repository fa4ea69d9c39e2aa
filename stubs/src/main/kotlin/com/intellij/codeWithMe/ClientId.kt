// Stand-in for the host IDE's ClientId: the client a call is made for. This host has only the local client.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
    companion object {
        private val local = ClientId("Host")

        @JvmStatic
        val currentOrNull: ClientId? get() = local
    }
}
