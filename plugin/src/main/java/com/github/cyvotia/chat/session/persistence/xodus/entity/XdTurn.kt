/*
 * Persisted entity for one turn: its id, its creation time, an optional deletion time and a
 * rating. It also holds at most one request message and one response message as child links.
 */
package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdRequiredStringProp

/**
 * A question and its answer; deletedAt marks a turn the user deleted.
 */
class XdTurn(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdTurn>() {
        /**
         * Returns the first turn whose turnId matches, or null when none does; it queries the
         * store, so it must run inside a transaction.
         */
        fun getTurn(turnId: String): XdTurn? = query(XdTurn::turnId eq turnId).firstOrNull()
    }

    var turnId by xdRequiredStringProp()
    var createdAt by xdLongProp()
    var deletedAt by xdNullableLongProp()
    /**
     * An unset rating reads as 0.
     */
    var rating by xdIntProp()
    var request by xdChild0_1(XdMessage)
    var response by xdChild0_1(XdMessage)
}
