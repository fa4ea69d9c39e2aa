package com.github.cyvotia.status

import com.intellij.util.messages.Topic

/** Told on the application's message bus, on the EDT, when the sign-in state changes. */
fun interface CopilotStatusListener {
    fun onCopilotStatus(status: CopilotStatus, customMessage: String?)

    companion object {
        @JvmField
        val TOPIC = Topic("Copilot status", CopilotStatusListener::class.java)
    }
}
