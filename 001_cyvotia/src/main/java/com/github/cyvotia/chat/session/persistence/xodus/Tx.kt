package com.github.cyvotia.chat.session.persistence.xodus

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.QueryCancellingPolicy

/**
 * Runs the block in a transaction of this store and commits it.
 */
fun <T> TransientEntityStore.tx(
    readonly: Boolean = false,
    queryCancellingPolicy: QueryCancellingPolicy? = null,
    isNew: Boolean = false,
    block: TransientStoreSession.() -> T,
): T = transactional(readonly, queryCancellingPolicy, isNew, block)
