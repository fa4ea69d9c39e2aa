package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.XdEntity

/**
 * A reference sent with a question; type tells which of its links holds it.
 */
class XdReference(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdReference>()

    var type by xdStringProp()
    var file by xdChild0_1(XdFileReference)
}
