package com.github.cyvotia.chat.auth

/**
 * The panels the chat tool window shows while chat cannot be used.
 */
enum class PanelType {
    LoadingPanel,
    SignInPanel,
    UnauthorizedPanel,
}
