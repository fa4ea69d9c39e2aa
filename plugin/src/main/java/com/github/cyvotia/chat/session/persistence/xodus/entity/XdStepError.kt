/*
 * Persisted child entity holding a required error message; XdStep.error links to it from its step.
 */
package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.XdEntity

class XdStepError(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdStepError>()

    var message by xdRequiredStringProp()
}
