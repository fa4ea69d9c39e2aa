// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package kotlinx.dnq

import jetbrains.exodus.entitystore.Entity
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.dnq.util.getDBName

/** A delegated property of an entity, stored under the property's name. */
internal class XdProperty<V>(
    private val read: Entity.(String) -> V,
    private val write: Entity.(String, V) -> Unit,
) : ReadWriteProperty<XdEntity, V> {
    override fun getValue(thisRef: XdEntity, property: KProperty<*>): V = thisRef.entity.read(property.getDBName())

    override fun setValue(thisRef: XdEntity, property: KProperty<*>, value: V) = thisRef.entity.write(property.getDBName(), value)
}

@Suppress("UNCHECKED_CAST")
private fun <V : Comparable<*>> nullableProp(): ReadWriteProperty<XdEntity, V?> =
    XdProperty({ getProperty(it) as V? }, { name, value -> if (value == null) deleteProperty(name) else setProperty(name, value) })

/** Unset, the property reads as [unset] gives it. */
@Suppress("UNCHECKED_CAST")
private fun <V : Comparable<*>> prop(unset: (String) -> V): ReadWriteProperty<XdEntity, V> =
    XdProperty({ getProperty(it) as V? ?: unset(it) }, { name, value -> setProperty(name, value) })

private fun required(name: String): Nothing = throw IllegalStateException("required property $name is not set")

fun xdStringProp(): ReadWriteProperty<XdEntity, String?> = nullableProp()

fun xdRequiredStringProp(): ReadWriteProperty<XdEntity, String> = prop(::required)

fun xdIntProp(): ReadWriteProperty<XdEntity, Int> = prop { 0 }

fun xdNullableIntProp(): ReadWriteProperty<XdEntity, Int?> = nullableProp()

fun xdLongProp(): ReadWriteProperty<XdEntity, Long> = prop { 0L }

fun xdNullableLongProp(): ReadWriteProperty<XdEntity, Long?> = nullableProp()

/** A long text, kept as a blob of the entity. */
fun xdBlobStringProp(): ReadWriteProperty<XdEntity, String?> =
    XdProperty({ getBlobString(it) }, { name, value -> if (value == null) deleteBlob(name) else setBlobString(name, value) })

fun xdRequiredBlobStringProp(): ReadWriteProperty<XdEntity, String> =
    XdProperty({ getBlobString(it) ?: required(it) }, { name, value -> setBlobString(name, value) })
