// Stand-in for Xodus DNQ (not served here), handing on to the real Xodus entity store.
package kotlinx.dnq.util

import kotlinx.dnq.XdEntityType

class XdHierarchyNode(val entityType: XdEntityType<*>)
