package com.github.cyvotia.completion.context.provider.java

import kotlinx.coroutines.channels.Channel

/**
 * The Java context of a file now, or a channel that delivers it while it is computed.
 */
sealed class JavaContextResult {
    data class Success(val context: JavaContext) : JavaContextResult()

    data class Updating(val updates: Channel<JavaContext>) : JavaContextResult()
}
