package com.github.cyvotia.chat.inline

/**
 * The gutter icon that opens inline chat on the caret line. The editors of the host stand-in have
 * no gutter, so there is nothing to register it with.
 */
class InlineChatGutterIcon {
    companion object {
        fun register() {}
    }
}
