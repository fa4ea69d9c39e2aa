/*
 * Stores a working-set item as its file URL plus its state serialized to JSON, and converts back
 * to the stored form.
 */
package com.github.cyvotia.edit.session.persistence.xodus.entity

import com.github.cyvotia.edit.session.persistence.PersistedWorkingSetItem
import com.github.cyvotia.edit.session.persistence.PersistedWorkingSetItemState
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdRequiredBlobStringProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.serialization.json.Json

/**
 * A file of a session's working set, by its URL, with its state as JSON.
 */
class XdWorkingSetItem(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdWorkingSetItem>()

    var file by xdRequiredStringProp()
    var state by xdRequiredBlobStringProp()
}

/**
 * Uses the sealed interface's serializer, so the JSON names the state's type. PendingChanges keeps
 * its content, and NoChange has no fields.
 */
fun PersistedWorkingSetItemState.serialize(): String = Json.encodeToString(PersistedWorkingSetItemState.serializer(), this)

fun PersistedWorkingSetItem.toXdWorkingSetItem(): XdWorkingSetItem = XdWorkingSetItem.new {
    file = this@toXdWorkingSetItem.file
    state = this@toXdWorkingSetItem.state.serialize()
}

/**
 * The URL stays a plain string here. Whether the file still exists is checked only later, by
 * toWorkingSetItem.
 */
internal fun XdWorkingSetItem.toPersistedWorkingSetItem() =
    PersistedWorkingSetItem(file, Json.decodeFromString(PersistedWorkingSetItemState.serializer(), state))
