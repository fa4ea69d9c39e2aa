package com.github.cyvotia.chat.session.persistence

import com.github.cyvotia.chat.conversation.agent.CopilotAgentConversationClient
import com.github.cyvotia.chat.session.persistence.xodus.XdChatSessionPersistenceService
import java.nio.file.Path
import java.nio.file.Paths

/**
 * The store of the user's chat sessions in the project, in the folder the language server names.
 */
fun chatSessionsPersistenceService(project: com.intellij.openapi.project.Project, user: String): ChatSessionPersistenceService =
    XdChatSessionPersistenceService(Project(project, ::agentPersistencePath), user)

/**
 * Null when the language server does not answer within a second.
 */
private fun agentPersistencePath(): Path? = runCatching {
    CopilotAgentConversationClient().persistencePath().blockingGet(1000)?.path?.let { Paths.get(it) }
}.getOrNull()
