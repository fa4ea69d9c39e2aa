package com.github.cyvotia.chat.session.persistence

import com.github.cyvotia.chat.input.ModelScope

/**
 * The store of chat sessions; so far the model picked for each scope.
 */
interface ChatSessionPersistenceService {
    fun updateSelectedModel(scope: ModelScope, model: String)

    fun getSelectedModel(scope: ModelScope): String?
}
