// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package kotlinx.dnq.util

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import kotlin.reflect.KProperty

/** The store name of a delegated property: the property's name. */
fun KProperty<*>.getDBName(): String = name

/** Creates the entity types of [hierarchy] in the store. */
fun initMetaData(hierarchy: Map<String, XdHierarchyNode>, entityStore: TransientEntityStoreImpl) {
    val store = entityStore.persistentStore
    store.executeInTransaction { hierarchy.keys.forEach { store.getEntityTypeId(it, true) } }
}
