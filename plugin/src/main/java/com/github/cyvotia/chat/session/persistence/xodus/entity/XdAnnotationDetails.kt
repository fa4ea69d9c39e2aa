/*
 * Intermediate entity between an annotation and its citations; it holds at most one citations
 * child.
 */
package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.XdEntity

class XdAnnotationDetails(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdAnnotationDetails>()

    var citations by xdChild0_1(XdAnnotationCitations)
}
