package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.XdEntity

/**
 * A note on an answer, such as the code citations found for it.
 */
class XdAnnotation(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdAnnotation>()

    var type by xdRequiredStringProp()
    var details by xdChild0_1(XdAnnotationDetails)
}
