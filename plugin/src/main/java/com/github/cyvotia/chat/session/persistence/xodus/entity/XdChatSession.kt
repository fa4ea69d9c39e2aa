/*
 * Xodus DNQ entity for one stored chat session. Its companion holds queries that find sessions and
 * turns by user, and these must be called inside a store transaction.
 */
package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.SortOrder
import com.github.cyvotia.chat.session.persistence.isAscending
import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/**
 * A chat session of one user, with its turns.
 */
class XdChatSession(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdChatSession>() {
        /**
         * Sorted by the time the sessions were last active.
         */
        fun getSessions(user: String, sortOrder: SortOrder, limit: Int?): List<XdChatSession> {
            // Filtered by user and ordered by activeAt, descending unless ASCENDING is given.
            val sessions = query(XdChatSession::user eq user).sortedBy(XdChatSession::activeAt, sortOrder.isAscending)
            // take applies after sorting, so a limit of 1 gives the most or least recently active
            // session.
            return (if (limit == null) sessions else sessions.take(limit)).toList()
        }

        /**
         * Session ids are matched only within one user; if several match, the first the query
         * yields is returned.
         */
        fun getSession(user: String, sessionId: String): XdChatSession? =
            query((XdChatSession::user eq user) and (XdChatSession::sessionId eq sessionId)).firstOrNull()

        /**
         * Null when either the session or the turn is missing.
         */
        fun getTurn(user: String, sessionId: String, turnId: String): XdTurn? =
            getSession(user, sessionId)?.turns?.query(XdTurn::turnId eq turnId)?.firstOrNull()
    }

    var sessionId by xdRequiredStringProp()
    var user by xdRequiredStringProp()
    var projectName by xdStringProp()
    var name by xdRequiredStringProp()
    var nameSource by xdRequiredStringProp()
    /**
     * Times are epoch milliseconds.
     */
    var createdAt by xdLongProp()
    var activeAt by xdLongProp()
    var modifiedAt by xdLongProp()
    /**
     * The draft input is a blob string and may be null.
     */
    var input by xdBlobStringProp()
    var client by xdChild0_1(XdClient)
    val turns by xdChildren0_N(XdTurn)
}
