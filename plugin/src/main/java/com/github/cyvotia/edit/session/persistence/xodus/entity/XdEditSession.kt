/*
 * Maps a whole edit session to a Xodus entity and back. Scalar fields become string properties or
 * epoch-millisecond longs, while turns and working-set items become child links, each built and
 * read by its own converter. Writing creates new entities, so it runs inside a store transaction.
 */
package com.github.cyvotia.edit.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.Client
import com.github.cyvotia.edit.session.persistence.PersistedEditSession
import com.github.cyvotia.edit.session.persistence.PersistedEditSessionName
import com.github.cyvotia.edit.session.persistence.PersistedEditSessionNameSource
import jetbrains.exodus.entitystore.Entity
import kotlinx.datetime.Instant
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.toList
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdBlobStringProp

/**
 * Persistent form of one session; its id is a plain string property, separate from the store's own
 * entity id.
 */
class XdEditSession(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdEditSession>()

    var id by xdRequiredStringProp()
    var user by xdRequiredStringProp()
    var projectName by xdRequiredStringProp()
    /**
     * Holds only the client's product code, which reading wraps back into a Client.
     */
    var client by xdRequiredStringProp()
    var name by xdRequiredStringProp()
    /**
     * Holds the source's string value, which reading parses with fromString.
     */
    var nameSource by xdRequiredStringProp()
    /**
     * Instants are stored as epoch milliseconds, so any sub-millisecond part is lost on a round
     * trip.
     */
    var createdAt by xdLongProp()
    var activeAt by xdLongProp()
    var modifiedAt by xdLongProp()
    /**
     * Unlike the other strings, this is an optional blob, so a session can be stored without
     * input.
     */
    var input by xdBlobStringProp()
    val turns by xdChildren0_N(XdEditTurn)
    /**
     * Read back into a Set, so two items with an equal file URL and state become one.
     */
    val workingSetItem by xdChildren0_N(XdWorkingSetItem)
}

/**
 * Creates the session's entity, with its turns and working set, in the current transaction.
 */
fun PersistedEditSession.toXdEditSession(): XdEditSession = XdEditSession.new {
    id = this@toXdEditSession.id
    user = this@toXdEditSession.user
    projectName = this@toXdEditSession.projectName
    client = this@toXdEditSession.client.productCode
    name = this@toXdEditSession.name.value
    nameSource = this@toXdEditSession.name.source.value
    createdAt = this@toXdEditSession.createdAt.toEpochMilliseconds()
    activeAt = this@toXdEditSession.activeAt.toEpochMilliseconds()
    modifiedAt = this@toXdEditSession.modifiedAt.toEpochMilliseconds()
    input = this@toXdEditSession.input
    // Each turn and its messages become new child entities. Nothing is matched against entities
    // already stored, so every call for the same session adds a separate entity tree.
    this@toXdEditSession.turns.forEach { turns.add(it.toXdTurn()) }
    this@toXdEditSession.workingSet.forEach { workingSetItem.add(it.toXdWorkingSetItem()) }
}

/**
 * An unknown name source reads as one given by Copilot.
 */
fun XdEditSession.toPersistedEditSession() = PersistedEditSession(
    id = id,
    name = PersistedEditSessionName(name, PersistedEditSessionNameSource.fromString(nameSource) ?: PersistedEditSessionNameSource.COPILOT),
    projectName = projectName,
    user = user,
    createdAt = Instant.fromEpochMilliseconds(createdAt),
    activeAt = Instant.fromEpochMilliseconds(activeAt),
    modifiedAt = Instant.fromEpochMilliseconds(modifiedAt),
    client = Client(client),
    input = input,
    turns = turns.toList().map { it.toPersistedEditTurn() },
    workingSet = workingSetItem.toList().map { it.toPersistedWorkingSetItem() }.toSet(),
)
