/*
 * Backfills the type of stored file references and records the run as an XdMigration entry. Later
 * calls on the same store find that entry and skip the work. Everything runs inside one store.tx
 * block.
 */
package com.github.cyvotia.chat.session.persistence.xodus.migration

import com.github.cyvotia.chat.session.persistence.xodus.FILE_REFERENCE
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdMigration
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdReference
import com.github.cyvotia.chat.session.persistence.xodus.tx
import com.github.cyvotia.chat.utils.now
import jetbrains.exodus.database.TransientEntityStore
import kotlinx.datetime.Instant
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList

private const val REFERENCES_MIGRATION = "references"

/**
 * Stores of older versions kept file references without a type; they get the file type. Runs
 * once per store.
 */
fun migrateReferences(store: TransientEntityStore) {
    store.tx {
        // A stored "references" migration means the backfill already ran, and return@tx leaves
        // without recording it again.
        if (!XdMigration.query(XdMigration::name eq REFERENCES_MIGRATION).isEmpty()) return@tx
        // Only untyped references that have a file child get FILE_REFERENCE; untyped ones without
        // a file stay null.
        XdReference.query(XdReference::type eq null).toList().filter { it.file != null }.forEach { it.type = FILE_REFERENCE }
        XdMigration.new {
            name = REFERENCES_MIGRATION
            appliedAt = Instant.now.toEpochMilliseconds()
        }
    }
}
