// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package kotlinx.dnq.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

/** The entities that [owner] links to under [link]; children, which belong to [owner] alone, are deleted when removed. */
class XdMutableQuery<T : XdEntity>(
    override val entityType: XdEntityType<T>,
    private val owner: Entity,
    private val link: String,
    private val children: Boolean,
) : XdQuery<T> {
    override val entityIterable: EntityIterable get() = owner.getLinks(link)

    fun add(value: T) {
        owner.addLink(link, value.entity)
    }

    fun remove(value: T) {
        owner.deleteLink(link, value.entity)
        if (children) value.delete()
    }

    fun clear() = toList().forEach(::remove)
}
