package com.github.cyvotia.chat.conversation.agent.rpc

import java.util.UUID

/**
 * A new token on each call; the language server tags the progress of a reply with it.
 */
fun workDoneToken(): String = UUID.randomUUID().toString()
