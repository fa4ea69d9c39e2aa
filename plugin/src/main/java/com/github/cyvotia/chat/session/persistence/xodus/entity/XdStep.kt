/*
 * Persisted entity for one agent step, with required id, title and status strings that must all be
 * set before commit.
 */
package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.XdEntity

/**
 * A step the agent took for an answer.
 */
class XdStep(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdStep>()

    var stepId by xdRequiredStringProp()
    var title by xdRequiredStringProp()
    var status by xdRequiredStringProp()
    /**
     * Optional child that holds the step's error message.
     */
    var error by xdChild0_1(XdStepError)
}
