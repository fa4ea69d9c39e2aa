package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity

/**
 * Registered so that stores which hold it open; chat keeps none of it yet.
 */
class XdNotification(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdNotification>()
}
