/*
 * Stores one message of a turn as an entity whose only property is the message's stored form
 * encoded as JSON, and converts between the entity and that stored form.
 */
package com.github.cyvotia.edit.session.persistence.xodus.entity

import com.github.cyvotia.edit.session.persistence.PersistedEditMessage
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdRequiredBlobStringProp
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * One message of a turn, kept as the JSON of its stored form.
 */
class XdEditMessage(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdEditMessage>()

    /**
     * Required, so it is filled in the new block below.
     */
    var json by xdRequiredBlobStringProp()
}

internal fun PersistedEditMessage.toXdEditMessage(): XdEditMessage = XdEditMessage.new {
    json = Json.encodeToString(this@toXdEditMessage)
}

/**
 * Decoding throws if the stored JSON does not match the current shape of PersistedEditMessage.
 */
internal fun XdEditMessage.toPersistedEditMessage(): PersistedEditMessage = Json.decodeFromString(json)
