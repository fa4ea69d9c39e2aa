package com.github.cyvotia.chat.session

class ChatSessionName(value: String, source: ChatSessionNameSource) {
    var value: String = value
        private set
    var source: ChatSessionNameSource = source
        private set

    fun renameByUser(newName: String) {
        value = newName
        source = ChatSessionNameSource.USER
    }

    /**
     * A name the user chose is never replaced by one of the assistant.
     */
    fun renameByCopilot(newName: String) {
        if (source.isUser) return
        value = newName
        source = ChatSessionNameSource.COPILOT
    }
}
