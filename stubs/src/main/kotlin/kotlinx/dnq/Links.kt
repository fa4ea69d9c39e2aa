// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package kotlinx.dnq

import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.getDBName

/** At most one child: deleted with its parent, or when replaced. */
fun <T : XdEntity> xdChild0_1(entityType: XdEntityType<T>): XdChildLink<ReadWriteProperty<XdEntity, T?>> = XdChildLink(
    entityType,
    XdProperty({ getLink(it)?.let(entityType::wrap) }, { name, value ->
        getLink(name)?.takeIf { it != value?.entity }?.let { entityType.wrap(it).delete() }
        if (value == null) deleteLinks(name) else setLink(name, value.entity)
    }),
)

/** Any number of children: deleted with their parent, or when removed from it. */
fun <T : XdEntity> xdChildren0_N(entityType: XdEntityType<T>): XdChildLink<ReadOnlyProperty<XdEntity, XdMutableQuery<T>>> = XdChildLink(
    entityType,
    ReadOnlyProperty { thisRef, property -> XdMutableQuery(entityType, thisRef.entity, property.getDBName(), true) },
)

/** Makes [delegate] a child link of the entity it is declared in, so that deleting the entity deletes its children. */
class XdChildLink<D>(private val entityType: XdEntityType<*>, private val delegate: D) {
    operator fun provideDelegate(thisRef: XdEntity, property: KProperty<*>): D {
        thisRef.childLinks[property.getDBName()] = entityType
        return delegate
    }
}
