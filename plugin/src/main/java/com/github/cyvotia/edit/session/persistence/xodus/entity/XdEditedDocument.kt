package com.github.cyvotia.edit.session.persistence.xodus.entity

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType

/**
 * A document an edit changed; registered with the store's model, it holds nothing yet.
 */
class XdEditedDocument(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdEditedDocument>()
}
