/*
 * Stores the agent of a message by its slug only, and reading rebuilds the agent from that slug.
 */
package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.XdEntity

/**
 * The remote agent a question was addressed to.
 */
class XdAgent(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdAgent>()

    var slug by xdRequiredStringProp()
}
