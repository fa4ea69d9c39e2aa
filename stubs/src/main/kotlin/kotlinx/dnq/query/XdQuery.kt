// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package kotlinx.dnq.query

import jetbrains.exodus.entitystore.EntityIterable
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

/** Entities of one type, as a (lazy) store query. */
interface XdQuery<out T : XdEntity> {
    val entityType: XdEntityType<T>
    val entityIterable: EntityIterable
}

class XdQueryImpl<out T : XdEntity>(
    override val entityType: XdEntityType<T>,
    override val entityIterable: EntityIterable,
) : XdQuery<T>
