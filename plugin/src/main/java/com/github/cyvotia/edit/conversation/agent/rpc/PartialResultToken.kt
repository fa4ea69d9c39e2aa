package com.github.cyvotia.edit.conversation.agent.rpc

import java.util.UUID

/**
 * A new token on each call; the language server tags a request's progress with it.
 */
fun partialResultToken(): String = UUID.randomUUID().toString()
