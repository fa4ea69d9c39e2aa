/*
 * Persisted child entity holding the uri of a referenced file; uri is required, so committing
 * without it fails.
 */
package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.XdEntity

class XdFileReference(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdFileReference>()

    var uri by xdRequiredStringProp()
}
