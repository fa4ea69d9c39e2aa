// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package kotlinx.dnq.query

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.query.NodeBase
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.util.getDBName

/**
 * Builds queries over the Xodus store: each condition becomes a store EntityIterable operation in
 * the current thread's session, and the reading functions turn the results into entities through
 * the type's wrap.
 */
private val session get() = TransientEntityStoreImpl.currentSession

/** The entities whose property equals [value] (null: that have no value). */
infix fun <R : XdEntity, T : Comparable<*>> KProperty1<R, T?>.eq(value: T?): NodeBase {
    val name = getDBName()
    return NodeBase { type, txn -> if (value == null) txn.getAll(type).minus(txn.findWithProp(type, name)) else txn.find(type, name, value) }
}

infix fun NodeBase.and(that: NodeBase) = NodeBase { type, txn -> this@and.instantiate(type, txn).intersect(that.instantiate(type, txn)) }

fun <T : XdEntity> XdEntityType<T>.query(node: NodeBase): XdQuery<T> = XdQueryImpl(this, node.instantiate(entityType, session))

fun <T : XdEntity> XdQuery<T>.query(node: NodeBase): XdQuery<T> =
    XdQueryImpl(entityType, entityIterable.intersect(node.instantiate(entityType.entityType, session)))

fun <T : XdEntity, V : Comparable<*>> XdQuery<T>.sortedBy(property: KProperty1<T, V?>, asc: Boolean = true): XdQuery<T> =
    XdQueryImpl(entityType, session.sort(entityType.entityType, property.getDBName(), entityIterable, asc))

fun <T : XdEntity> XdQuery<T>.take(n: Int): XdQuery<T> = XdQueryImpl(entityType, entityIterable.take(n))

fun <T : XdEntity> XdQuery<T>.firstOrNull(): T? = entityIterable.first?.let(entityType::wrap)

fun <T : XdEntity> XdQuery<T>.asSequence(): Sequence<T> = entityIterable.asSequence().map(entityType::wrap)

fun <T : XdEntity> XdQuery<T>.toList(): List<T> = asSequence().toList()

fun XdQuery<*>.size(): Int = entityIterable.size().toInt()

fun XdQuery<*>.isEmpty(): Boolean = entityIterable.isEmpty
