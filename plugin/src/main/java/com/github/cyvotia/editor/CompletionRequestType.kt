package com.github.cyvotia.editor

/**
 * Why proposals are asked for in an editor.
 */
enum class CompletionRequestType {
    /** The user asked for them. */
    Manual,
}
