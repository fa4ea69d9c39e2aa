/*
 * Converts chat sessions between the in-memory model and the persisted data classes. Saving walks
 * the message list and pairs each query that has a turn id with the response right after it.
 * Loading rebuilds the list as a welcome message followed by each turn's query and response. The
 * welcome message is never stored, and queries without a turn id are not stored either.
 */
package com.github.cyvotia.chat.session.persistence

import com.github.cyvotia.chat.agent.RemoteAgent
import com.github.cyvotia.chat.conversation.agent.rpc.ChatAnnotation
import com.github.cyvotia.chat.conversation.agent.rpc.ChatAnnotationCitations
import com.github.cyvotia.chat.conversation.agent.rpc.message.Step
import com.github.cyvotia.chat.conversation.agent.rpc.message.StepError
import com.github.cyvotia.chat.message.ChatMessage
import com.github.cyvotia.chat.message.ChatMessageRating
import com.github.cyvotia.chat.message.ChatMessageStatus
import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.message.references.FileChatReference
import com.github.cyvotia.chat.message.references.toFileChatReferences
import com.github.cyvotia.chat.session.ChatSession
import com.github.cyvotia.chat.session.ChatSessionName
import com.github.cyvotia.chat.session.ChatSessionNameSource
import com.github.cyvotia.chat.session.InputHistory
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.chat.user.Users
import com.github.cyvotia.chat.utils.now
import kotlinx.datetime.Instant

/**
 * Rebuilt citations all get this annotation type. On save, citations are taken from any annotation
 * that has them, whatever its type.
 */
private const val CODE_CITATIONS = "ip_code_citations"

/**
 * The when is exhaustive, so adding a ChatSessionNameSource entry fails compilation until it is
 * mapped here.
 */
fun ChatSessionNameSource.toPersistedChatSessionNameSource(): PersistedChatSessionNameSource = when (this) {
    ChatSessionNameSource.USER -> PersistedChatSessionNameSource.USER
    ChatSessionNameSource.COPILOT -> PersistedChatSessionNameSource.COPILOT
}

/**
 * The stored form of a session; only questions the language server took (those with a turn id)
 * are turns, each with the answer that follows it.
 */
fun toPersistedChatSession(session: ChatSession, projectName: String, client: Client): PersistedChatSession {
    // One timestamp serves both fields, so a freshly saved session has activeAt equal to
    // modifiedAt.
    val now = Instant.now
    return PersistedChatSession(
        id = session.id,
        name = session.name.value,
        nameSource = session.name.source.toPersistedChatSessionNameSource(),
        projectName = projectName,
        user = session.user.name,
        client = client,
        createdAt = session.createdAt,
        activeAt = now,
        modifiedAt = now,
        input = session.input,
        turns = session.messages.withIndex()
            .filter { (_, message) -> message.type == ChatMessageType.QUERY && message.turnId != null }
            .map { (index, query) ->
                toPersistedTurn(session.id, query, session.messages.getOrNull(index + 1)?.takeIf { it.type == ChatMessageType.RESPONSE })
            },
    )
}

/**
 * The turn id comes from the query, or else from the response; a pair with neither throws
 * IllegalArgumentException. A missing response gives rating 0. Coming from toPersistedChatSession,
 * the query always has an id.
 */
fun toPersistedTurn(sessionId: String, query: ChatMessage, response: ChatMessage?) = PersistedTurn(
    id = requireNotNull(query.turnId ?: response?.turnId) { "message has no turn" },
    sessionId = sessionId,
    createdAt = query.createdAt,
    deletedAt = query.deletedAt,
    rating = response?.rating?.value ?: 0,
    request = query.toPersistedMessage(),
    response = response?.toPersistedMessage(),
)

/**
 * Only file references are kept, steps keep just their error message, and the agent is kept by its
 * slug. Types are mapped by entry name, so both enums must keep matching names.
 */
private fun ChatMessage.toPersistedMessage() = PersistedMessage(
    type = PersistedMessageType.valueOf(type.name),
    content = content,
    errorCode = errorCode,
    errorReason = errorReason,
    agentSlug = agent?.slug,
    model = model,
    fileReferences = references.toFileChatReferences().map { it.uri },
    steps = steps.values.map { PersistedStep(it.id, it.title, it.status, it.error?.message) },
    citations = annotations.mapNotNull { it.citations }.map { PersistedMessageAnnotationCitations(it.ip_type, it.url, it.license, it.snippet) },
)

/**
 * The session with its welcome message, the messages of its turns, and the questions of the turns
 * that are not deleted as its input history, oldest first.
 */
fun PersistedChatSession.toChatSession(user: GitHubUser): ChatSession = ChatSession(
    user = user,
    id = id,
    name = ChatSessionName(name, if (nameSource == PersistedChatSessionNameSource.USER) ChatSessionNameSource.USER else ChatSessionNameSource.COPILOT),
    createdAt = createdAt,
    messages = (listOf(ChatMessage.welcomeMessage(user.name)) + turns.flatMap { it.toChatMessages(user) }).toMutableList(),
    history = InputHistory().also { history -> turns.filter { it.deletedAt == null }.forEach { history.add(it.request.content) } },
    input = input,
)

/**
 * The query is attributed to the given user and the response to the Copilot user. A turn without a
 * response yields only the query.
 */
private fun PersistedTurn.toChatMessages(user: GitHubUser): List<ChatMessage> =
    listOfNotNull(request.toChatMessage(this, user), response?.toChatMessage(this, Users.getCopilotUser()))

/**
 * Both messages take the turn's createdAt, deletedAt and id. The rating goes only to the response:
 * a stored 1 becomes the entry whose value is 1, or UNRATED if none has it. The query is always
 * UNRATED. Any non-null, non-zero error code gives ERROR status.
 */
private fun PersistedMessage.toChatMessage(turn: PersistedTurn, user: GitHubUser) = ChatMessage(
    type = toChatMessageType(),
    user = user,
    content = content,
    errorCode = errorCode,
    errorReason = errorReason,
    createdAt = turn.createdAt,
    deletedAt = turn.deletedAt,
    rating = ChatMessageRating.entries.firstOrNull { it.value == turn.rating && type == PersistedMessageType.RESPONSE } ?: ChatMessageRating.UNRATED,
    references = fileReferences.map(::FileChatReference),
    annotations = citations.map { ChatAnnotation(CODE_CITATIONS, ChatAnnotationCitations(it.ip_type, it.url, it.license, it.snippet)) }.toMutableList(),
    steps = steps.associateTo(linkedMapOf()) { it.id to Step(it.id, it.title, it.status, it.error?.let(::StepError)) },
    turnId = turn.id,
    status = if (errorCode != null && errorCode != 0) ChatMessageStatus.ERROR else ChatMessageStatus.OK,
    agent = agentSlug?.let { RemoteAgent(it, it, "") },
    model = model,
)

private fun PersistedMessage.toChatMessageType() = ChatMessageType.valueOf(type.name)

/**
 * Asks for one session in descending order and takes it; null when the store has none.
 */
fun ChatSessionPersistenceService.getLastActiveSession(): PersistedChatSession? =
    getSessions(SortOrder.DESCENDING, limit = 1).firstOrNull()

/**
 * Renames by the id of the given session only; the passed object itself is not updated.
 */
fun ChatSessionPersistenceService.renameSession(session: PersistedChatSession, newName: String, source: PersistedChatSessionNameSource) =
    renameSession(session.id, newName, source)
