// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package kotlinx.dnq

import jetbrains.exodus.entitystore.Entity

/** The entity type of the class enclosing it (a companion object): named after that class, made by its (Entity) constructor. */
abstract class XdNaturalEntityType<T : XdEntity> : XdEntityType<T>() {
    override val entityType: String get() = javaClass.enclosingClass.simpleName

    private val constructor by lazy { javaClass.enclosingClass.getConstructor(Entity::class.java) }

    @Suppress("UNCHECKED_CAST")
    override fun wrap(entity: Entity): T = constructor.newInstance(entity) as T
}
