/*
 * Stores and looks up the chosen model name for each model scope as a persisted entity, with the
 * scope kept as the string form of a ModelScope. The companion builds the scope filter that both
 * lookups share.
 */
package com.github.cyvotia.chat.session.persistence.xodus.entity

import com.github.cyvotia.chat.input.ModelScope
import com.github.cyvotia.chat.session.persistence.xodus.XdMultiStoreEntityType
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.NodeBase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdStringProp

@Suppress("UnusedPrivateMember")
class XdSelectedModel(entity: Entity) : XdEntity(entity) {
    companion object : XdMultiStoreEntityType<XdSelectedModel>() {

        fun scopeIs(scope: ModelScope): NodeBase {
            return XdSelectedModel::scope eq scope.toString() }

        @Suppress("ReturnCount")
        fun getSelectedModel(scope: ModelScope): String? {
            // If several entities share a scope, only the first one the query returns is used.
            // Null comes back when none match.
            val selectedModelEntity = XdSelectedModel.query(scopeIs(scope)).firstOrNull()
            return selectedModelEntity?.modelName
        }

        @Suppress("ReturnCount")
        fun getSelectedModelEntity(scope: ModelScope): XdSelectedModel? {
            return XdSelectedModel.query(scopeIs(scope)).firstOrNull()
        }
    }

    var scope by xdStringProp()
    var modelName by xdStringProp()
}
