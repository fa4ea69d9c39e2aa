// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.StoreTransaction

/** A transaction of the persistent store, run through [TransientEntityStore.transactional]. */
interface TransientStoreSession : StoreTransaction {
    val transientEntityStore: TransientEntityStore
}
