/*
 * Maps the persisted data classes to Xodus DNQ entities and back. Writing reuses the session
 * entity found by user and session id, overwrites its fields and replaces its turns with new
 * entity trees. Reading sorts turns by creation time and turns missing values into defaults. Every
 * function touches entities, so each must run inside a store transaction, for example through tx.
 */
package com.github.cyvotia.chat.session.persistence.xodus

import com.github.cyvotia.chat.session.persistence.Client
import com.github.cyvotia.chat.session.persistence.PersistedChatSession
import com.github.cyvotia.chat.session.persistence.PersistedChatSessionNameSource
import com.github.cyvotia.chat.session.persistence.PersistedMessage
import com.github.cyvotia.chat.session.persistence.PersistedMessageAnnotationCitations
import com.github.cyvotia.chat.session.persistence.PersistedMessageType
import com.github.cyvotia.chat.session.persistence.PersistedStep
import com.github.cyvotia.chat.session.persistence.PersistedTurn
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdAgent
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdAnnotation
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdAnnotationCitations
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdAnnotationDetails
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdChatSession
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdClient
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdFileReference
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdMessage
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdReference
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdStep
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdStepError
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdTurn
import kotlinx.datetime.Instant
import kotlinx.dnq.query.toList

/**
 * Type tag written on each reference. Reading ignores the tag and keeps any reference that has a
 * file.
 */
internal const val FILE_REFERENCE = "file"
private const val CODE_CITATIONS = "ip_code_citations"

/**
 * Writes the session into the store, over the stored one with its id, turns included. Runs in a
 * transaction.
 */
fun toXdChatSession(session: PersistedChatSession): XdChatSession {
    // Lookup is by user and session id, so the same id under another user gets a separate entity.
    val xd = XdChatSession.getSession(session.user, session.id) ?: XdChatSession.new { sessionId = session.id; user = session.user }
    xd.projectName = session.projectName
    xd.name = session.name
    xd.nameSource = session.nameSource.value
    // Instants are stored as epoch milliseconds, so precision below a millisecond is lost on a
    // round trip.
    xd.createdAt = session.createdAt.toEpochMilliseconds()
    xd.activeAt = session.activeAt.toEpochMilliseconds()
    xd.modifiedAt = session.modifiedAt.toEpochMilliseconds()
    xd.input = session.input
    // A fresh client entity is created on every write.
    xd.client = XdClient.new { name = session.client.productCode }
    // Turns are cleared and rebuilt from the given list, so a turn absent from it is no longer
    // linked to the session.
    xd.turns.clear()
    session.turns.forEach { xd.turns.add(toXdTurn(it)) }
    return xd
}

/**
 * Creates a new entity on every call; it belongs to a session only once added to that session's
 * turns.
 */
fun toXdTurn(turn: PersistedTurn): XdTurn = XdTurn.new {
    turnId = turn.id
    createdAt = turn.createdAt.toEpochMilliseconds()
    deletedAt = turn.deletedAt?.toEpochMilliseconds()
    rating = turn.rating
    request = toXdMessage(turn.request)
    response = turn.response?.let(::toXdMessage)
}

/**
 * Each reference, step and citation becomes its own child entity, and the message type is stored
 * as the enum name.
 */
private fun toXdMessage(message: PersistedMessage): XdMessage = XdMessage.new {
    type = message.type.name
    content = message.content
    errorCode = message.errorCode
    errorReason = message.errorReason
    model = message.model
    agent = message.agentSlug?.let { XdAgent.new { slug = it } }
    message.fileReferences.forEach { uri ->
        references.add(XdReference.new { type = FILE_REFERENCE; file = XdFileReference.new { this.uri = uri } })
    }
    message.steps.forEach { step ->
        steps.add(XdStep.new {
            stepId = step.id
            title = step.title
            status = step.status
            error = step.error?.let { XdStepError.new { this.message = it } }
        })
    }
    message.citations.forEach { citation ->
        annotations.add(XdAnnotation.new {
            type = CODE_CITATIONS
            // Citations sit two levels down, under the annotation's details, where
            // toPersistedMessage reads them back.
            details = XdAnnotationDetails.new {
                citations = XdAnnotationCitations.new {
                    ipType = citation.ip_type
                    url = citation.url
                    license = citation.license
                    snippet = citation.snippet
                }
            }
        })
    }
}

/**
 * Reads a stored session; its turns come in the order they were asked.
 */
fun toPersistedChatSession(xd: XdChatSession): PersistedChatSession = PersistedChatSession(
    id = xd.sessionId,
    name = xd.name,
    nameSource = PersistedChatSessionNameSource.fromString(xd.nameSource) ?: PersistedChatSessionNameSource.COPILOT,
    projectName = xd.projectName ?: "",
    user = xd.user,
    client = Client(xd.client?.name ?: ""),
    createdAt = Instant.fromEpochMilliseconds(xd.createdAt),
    activeAt = Instant.fromEpochMilliseconds(xd.activeAt),
    modifiedAt = Instant.fromEpochMilliseconds(xd.modifiedAt),
    input = xd.input,
    turns = xd.turns.toList().sortedBy { it.createdAt }.map { toPersistedTurn(xd.sessionId, it) },
)

/**
 * request is required here: a turn entity without one throws NullPointerException.
 */
private fun toPersistedTurn(sessionId: String, xd: XdTurn) = PersistedTurn(
    id = xd.turnId,
    sessionId = sessionId,
    createdAt = Instant.fromEpochMilliseconds(xd.createdAt),
    deletedAt = xd.deletedAt?.let(Instant::fromEpochMilliseconds),
    rating = xd.rating,
    request = toPersistedMessage(xd.request!!),
    response = xd.response?.let(::toPersistedMessage),
)

/**
 * The type is read back with valueOf, so a stored name missing from PersistedMessageType throws.
 * References without a file entity and annotations without citations are skipped.
 */
private fun toPersistedMessage(xd: XdMessage) = PersistedMessage(
    type = PersistedMessageType.valueOf(xd.type),
    content = xd.content,
    errorCode = xd.errorCode,
    errorReason = xd.errorReason,
    agentSlug = xd.agent?.slug,
    model = xd.model,
    fileReferences = xd.references.toList().mapNotNull { it.file?.uri },
    steps = xd.steps.toList().map { PersistedStep(it.stepId, it.title, it.status, it.error?.message) },
    citations = xd.annotations.toList().mapNotNull { it.details?.citations }.map {
        // Missing citation fields come back as empty strings.
        PersistedMessageAnnotationCitations(it.ipType ?: "", it.url ?: "", it.license ?: "", it.snippet ?: "")
    },
)
