// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package kotlinx.dnq

import java.util.concurrent.ConcurrentHashMap
import kotlinx.dnq.util.XdHierarchyNode

/** The registered entity types, by entity type name. */
object XdModel {
    private val nodes = ConcurrentHashMap<String, XdHierarchyNode>()

    val hierarchy: Map<String, XdHierarchyNode> get() = nodes

    fun registerNodes(vararg entityTypes: XdEntityType<*>): List<XdHierarchyNode> =
        entityTypes.map { type -> nodes.computeIfAbsent(type.entityType) { XdHierarchyNode(type) } }
}
