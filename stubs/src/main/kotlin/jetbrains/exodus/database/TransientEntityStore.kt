// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.entitystore.QueryCancellingPolicy

interface TransientEntityStore {
    val persistentStore: PersistentEntityStore

    /** The session of this store that the current thread runs in, if any. */
    val threadSession: TransientStoreSession?

    fun close()

    /**
     * Runs [block] in a store transaction and commits it (the store retries the block on a commit conflict).
     * Inside a session of this store the block joins it, unless [isNew] asks for a transaction of its own.
     */
    fun <T> transactional(
        readonly: Boolean = false,
        queryCancellingPolicy: QueryCancellingPolicy? = null,
        isNew: Boolean = false,
        block: (TransientStoreSession) -> T,
    ): T
}
