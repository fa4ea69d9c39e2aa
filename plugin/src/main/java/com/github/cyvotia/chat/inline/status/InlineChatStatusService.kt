package com.github.cyvotia.chat.inline.status

import com.github.cyvotia.status.isReady
import com.github.cyvotia.status.subscribeToCopilotAuthStatus

/**
 * Whether inline chat can be used now: the user is signed in and allowed to chat.
 */
class InlineChatStatusService {
    fun isAvailable(): Boolean = available

    companion object {
        @Volatile
        private var available = false

        /** Follows the sign-in state from now on. */
        fun init() {
            subscribeToCopilotAuthStatus { available = it.isReady }
        }
    }
}
