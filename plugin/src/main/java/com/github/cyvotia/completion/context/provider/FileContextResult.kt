package com.github.cyvotia.completion.context.provider

import kotlinx.coroutines.channels.ReceiveChannel

/**
 * A provider's answer for a file: its context now, or a channel that delivers it while it is computed.
 */
sealed class FileContextResult {
    data class Success(val context: List<ContextItem>) : FileContextResult()

    data class Updating(val updates: ReceiveChannel<List<ContextItem>>) : FileContextResult()
}
