/*
 * Entity holding one code citation of an answer, reached from an annotation through its details.
 */
package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.XdEntity

/**
 * Public code that an answer matched, with its licence.
 */
class XdAnnotationCitations(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdAnnotationCitations>()

    /**
     * All four fields are optional, and reading turns missing ones into empty strings.
     */
    var ipType by xdStringProp()
    var url by xdStringProp()
    var license by xdStringProp()
    var snippet by xdBlobStringProp()
}
