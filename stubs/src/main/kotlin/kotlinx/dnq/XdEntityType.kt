// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package kotlinx.dnq

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl

/** An entity type of the store; works in the transaction the current thread runs in. */
abstract class XdEntityType<out T : XdEntity> {
    abstract val entityType: String

    abstract fun wrap(entity: Entity): T

    fun all(): XdQuery<T> = XdQueryImpl(this, TransientEntityStoreImpl.currentSession.getAll(entityType))

    fun new(init: T.() -> Unit = {}): T = wrap(TransientEntityStoreImpl.currentSession.newEntity(entityType)).apply(init)
}
