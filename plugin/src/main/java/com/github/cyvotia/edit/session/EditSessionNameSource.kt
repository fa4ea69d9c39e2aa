/*
 * Records whether a session name came from the user or from Copilot, and gives each source a
 * lowercase string value.
 */
package com.github.cyvotia.edit.session

enum class EditSessionNameSource(val value: String) {
    USER("user"),
    COPILOT("copilot");

    val isUser: Boolean
        get() = this == USER
    val isNotUser: Boolean
        get() = !isUser

    val isCopilot: Boolean
        get() = this == COPILOT
    val isNotCopilot: Boolean
        get() = !isCopilot
}
