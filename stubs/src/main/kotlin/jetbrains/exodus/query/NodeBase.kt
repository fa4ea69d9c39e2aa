// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package jetbrains.exodus.query

import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.StoreTransaction

/** A query condition, turned into a store query over the entities of one type. */
fun interface NodeBase {
    fun instantiate(entityType: String, txn: StoreTransaction): EntityIterable
}
