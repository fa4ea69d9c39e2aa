/*
 * Persisted entity for one message. It holds a required type and content and an optional error
 * code, error reason and model. Child links lead to at most one agent and to lists of references,
 * steps and annotations.
 */
package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdNullableIntProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdRequiredBlobStringProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.XdEntity

class XdMessage(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdMessage>()

    var type by xdRequiredStringProp()
    /**
     * Stored as a blob string rather than a plain string property, which suits long message text.
     */
    var content by xdRequiredBlobStringProp()
    /**
     * Nullable, so a missing code reads back as null rather than 0.
     */
    var errorCode by xdNullableIntProp()
    var errorReason by xdStringProp()
    var model by xdStringProp()
    var agent by xdChild0_1(XdAgent)
    val references by xdChildren0_N(XdReference)
    val steps by xdChildren0_N(XdStep)
    val annotations by xdChildren0_N(XdAnnotation)
}
