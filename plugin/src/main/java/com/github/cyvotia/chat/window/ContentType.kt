package com.github.cyvotia.chat.window

/**
 * One value per panel the chat tool window can show; only CHAT_AND_EDITS shows the edits panel.
 */
enum class ContentType {
    /**
     * Tool window displays a loading panel.
     */
    LOADING,

    /**
     * Tool window displays a sign-in panel.
     */
    SIGN_IN,

    /**
     * Tool window displays a panel for a user who is not authorized.
     */
    UNAUTHORIZED,

    /**
     * Tool window displays a precondition panel.
     */
    PRECONDITIONS,

    /**
     * Tool window displays only a chat panel.
     */
    CHAT,

    /**
     * Tool window displays both a chat panel and the edits panel.
     */
    CHAT_AND_EDITS;

    fun isLoading(): Boolean = this == LOADING

    fun isSignIn(): Boolean = this == SIGN_IN

    fun isUnauthorized(): Boolean = this == UNAUTHORIZED

    fun isPreconditions(): Boolean = this == PRECONDITIONS

    fun isChat(): Boolean = this == CHAT

    fun isChatAndEdits(): Boolean = this == CHAT_AND_EDITS

}
