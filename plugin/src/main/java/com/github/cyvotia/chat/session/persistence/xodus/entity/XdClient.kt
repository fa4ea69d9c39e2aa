/*
 * Persisted entity holding one optional name string; since xdStringProp is nullable, an unset name
 * reads back as null.
 */
package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.XdEntity

/**
 * The IDE a session was held in.
 */
class XdClient(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdClient>()

    var name by xdStringProp()
}
