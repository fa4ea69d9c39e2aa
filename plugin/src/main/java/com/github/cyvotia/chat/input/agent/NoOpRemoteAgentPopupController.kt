/*
 * Reports the "@" popup as disabled and ignores every highlight, select and close call.
 */
package com.github.cyvotia.chat.input.agent

import com.github.cyvotia.chat.input.PopupController

/**
 * For inputs without the "@" popup: it never shows.
 */
object NoOpRemoteAgentPopupController : PopupController<RemoteAgentListItem> {
    override val isPopupEnabled: Boolean
        get() = false

    override fun highlightPrevious() {}

    override fun highlightNext() {}

    override fun select(item: RemoteAgentListItem?) {}

    override fun close() {}
}
