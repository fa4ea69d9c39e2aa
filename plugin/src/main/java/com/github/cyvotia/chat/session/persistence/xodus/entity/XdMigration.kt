/*
 * Persisted record of one applied migration, with the time it ran in epoch milliseconds;
 * migrateReferences looks records up by name to skip work already done.
 */
package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.XdEntity

/**
 * A store migration that has run.
 */
class XdMigration(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdMigration>()

    var name by xdRequiredStringProp()
    var appliedAt by xdLongProp()
}
