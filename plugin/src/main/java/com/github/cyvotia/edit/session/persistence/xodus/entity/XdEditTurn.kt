/*
 * Stores one turn as an entity, with its messages as child entities. Timestamps become epoch
 * milliseconds on the way in and Instants on the way out. The session converter calls this turn
 * converter, which in turn calls the message converters.
 */
package com.github.cyvotia.edit.session.persistence.xodus.entity

import com.github.cyvotia.edit.session.persistence.PersistedEditTurn
import jetbrains.exodus.entitystore.Entity
import kotlinx.datetime.Instant
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.toList
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdRequiredStringProp

class XdEditTurn(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdEditTurn>()

    var id by xdRequiredStringProp()
    var sessionId by xdRequiredStringProp()
    var createdAt by xdLongProp()
    /**
     * Nullable, so a turn that is not deleted stores no value and reads back with a null
     * deletedAt, which keeps it in toHistory.
     */
    var deletedAt by xdNullableLongProp()
    /**
     * Copied from the turn's rating, which defaults to 0. Turns built by toPersistedEditTurns
     * never set it, so they store 0.
     */
    var rating by xdIntProp()
    val messages by xdChildren0_N(XdEditMessage)
}

fun PersistedEditTurn.toXdTurn(): XdEditTurn = XdEditTurn.new {
    id = this@toXdTurn.id
    sessionId = this@toXdTurn.sessionId
    createdAt = this@toXdTurn.createdAt.toEpochMilliseconds()
    deletedAt = this@toXdTurn.deletedAt?.toEpochMilliseconds()
    rating = this@toXdTurn.rating
    this@toXdTurn.messages.forEach { messages.add(it.toXdEditMessage()) }
}

internal fun XdEditTurn.toPersistedEditTurn() = PersistedEditTurn(
    id = id,
    sessionId = sessionId,
    createdAt = Instant.fromEpochMilliseconds(createdAt),
    deletedAt = deletedAt?.let { Instant.fromEpochMilliseconds(it) },
    rating = rating,
    messages = messages.toList().map { it.toPersistedEditMessage() },
)
