// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.entitystore.StoreTransactionalComputable

class TransientEntityStoreImpl(override val persistentStore: PersistentEntityStoreImpl) : TransientEntityStore {
    companion object {
        private val sessions = ThreadLocal<TransientStoreSession?>()

        /** The session the current thread runs in, of whichever store; entity types and queries work in it. */
        internal val currentSession: TransientStoreSession
            get() = sessions.get() ?: throw IllegalStateException("no transaction on this thread")
    }

    override val threadSession: TransientStoreSession?
        get() = sessions.get()?.takeIf { it.transientEntityStore === this }

    override fun close() {
        persistentStore.close()
        persistentStore.environment.let { if (it.isOpen) it.close() }
    }

    override fun <T> transactional(
        readonly: Boolean,
        queryCancellingPolicy: QueryCancellingPolicy?,
        isNew: Boolean,
        block: (TransientStoreSession) -> T,
    ): T {
        threadSession?.takeUnless { isNew }?.let { return block(it) }
        val outer = sessions.get()
        val compute = StoreTransactionalComputable { txn ->
            queryCancellingPolicy?.let { txn.queryCancellingPolicy = it }
            // The session is the store transaction itself, so none of DNQ's transient-session work
            // (entity caching, constraint checks, change listeners at flush) happens at commit.
            val session = Session(this, txn)
            sessions.set(session)
            try {
                block(session)
            } finally {
                sessions.set(outer)
            }
        }
        return if (readonly) persistentStore.computeInReadonlyTransaction(compute) else persistentStore.computeInTransaction(compute)
    }

    private class Session(override val transientEntityStore: TransientEntityStore, txn: StoreTransaction) :
        TransientStoreSession, StoreTransaction by txn
}
