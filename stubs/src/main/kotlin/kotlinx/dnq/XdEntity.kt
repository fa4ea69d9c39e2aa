// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package kotlinx.dnq

import jetbrains.exodus.entitystore.Entity

/** Wraps an entity of the persistent store; its delegated properties read and write the entity. */
open class XdEntity(val entity: Entity) {
    /** Child links (link name to the children's type), filled in by the child delegates; deleted with this entity. */
    internal val childLinks = HashMap<String, XdEntityType<*>>()

    open fun delete() {
        childLinks.forEach { (link, type) -> entity.getLinks(link).toList().forEach { type.wrap(it).delete() } }
        entity.delete()
    }
}
