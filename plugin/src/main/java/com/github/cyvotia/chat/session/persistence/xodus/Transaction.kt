package com.github.cyvotia.chat.session.persistence.xodus

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.QueryCancellingPolicy

/**
 * Runs [block] in a transaction of the store, with the session as its receiver.
 */
fun <T> TransientEntityStore.tx(
    readonly: Boolean = false,
    queryCancellingPolicy: QueryCancellingPolicy? = null,
    isNew: Boolean = false,
    block: TransientStoreSession.() -> T?,
): T? = transactional(readonly, queryCancellingPolicy, isNew) { it.block() }
