/*
 * Stores one user's chat sessions, turns and selected models for a project in a Xodus entity
 * store, using Xodus-DNQ entity classes. Construction opens the store in a fixed order: it
 * migrates any old store folder into the persistence path, registers the entity classes, creates
 * the store, builds its metadata and then runs data migrations. Every public operation runs
 * through the private tx helper, which logs failures and returns null, so a store that failed to
 * open turns writes into no-ops and reads into null or empty results. Session lookups are filtered
 * by the user, while updateRating finds a turn by its id alone.
 */
package com.github.cyvotia.chat.session.persistence.xodus

import com.github.cyvotia.chat.input.ModelScope
import com.github.cyvotia.chat.session.persistence.ChatSessionPersistenceService
import com.github.cyvotia.chat.session.persistence.PersistedChatSession
import com.github.cyvotia.chat.session.persistence.PersistedChatSessionNameSource
import com.github.cyvotia.chat.session.persistence.PersistedTurn
import com.github.cyvotia.chat.session.persistence.Project
import com.github.cyvotia.chat.session.persistence.SortOrder
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdAgent
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdAnnotation
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdAnnotationCitations
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdAnnotationDetails
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdChatSession
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdClient
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdConfirmationRequest
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdConfirmationResponse
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdFileReference
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdFileReferenceRange
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdMessage
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdMigration
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdNotification
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdReference
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdSelectedModel
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdStep
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdStepError
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdTurn
import com.github.cyvotia.chat.session.persistence.xodus.entity.XdWebSearchReference
import com.github.cyvotia.chat.session.persistence.xodus.migration.XdStoreMigrationService
import com.github.cyvotia.chat.session.persistence.xodus.migration.migrateReferences
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import kotlinx.datetime.Instant
import kotlinx.dnq.XdModel
import kotlinx.dnq.store.container.createTransientEntityStore
import kotlinx.dnq.util.XdHierarchyNode
import kotlinx.dnq.util.initMetaData

/**
 * The user string scopes the session queries, and the logger and store migration service can be
 * replaced through the constructor.
 */
class XdChatSessionPersistenceService(
    private val project: Project,
    private val user: String,
    private val log: Logger = DEFAULT_LOGGER,
    private val storeMigrationService: XdStoreMigrationService = DEFAULT_STORE_MIGRATION_SERVICE,
) : ChatSessionPersistenceService {
    companion object {
        /**
         * Passed to createTransientEntityStore as the store's name inside the persistence folder.
         */
        private const val ENTITY_STORE_NAME = "copilot-chat"
        /**
         * A getter rather than a stored value, so each use of the default argument builds a new
         * logger.
         */
        private val DEFAULT_LOGGER get() = GitHubLogger(XdChatSessionPersistenceService::class.java)
        private val DEFAULT_STORE_MIGRATION_SERVICE get() = XdStoreMigrationService()
    }

    /**
     * Null when initStore failed; tx then returns null for every call. Property initializers run
     * before the init block, so the store is opened before the close hook is registered.
     */
    private val store = initStore()

    init {
        // Closes the store when the project closes.
        project.onClose { dispose() }
    }

    /**
     * An unknown session id changes nothing. The time is stored as epoch milliseconds, so an
     * Instant one second after the epoch is stored as 1000.
     */
    override fun updateActiveAt(sessionId: String, activeAt: Instant) {
        tx {
            val xdSession = getXdSession(sessionId)
            xdSession?.activeAt = activeAt.toEpochMilliseconds()
            xdSession
        }
    }

    override fun updateModifiedAt(sessionId: String, modifiedAt: Instant) {
        tx {
            val xdSession = getXdSession(sessionId)
            xdSession?.modifiedAt = modifiedAt.toEpochMilliseconds()
            xdSession
        }
    }

    /**
     * The turn is looked up by turnId only, without checking the user or the session.
     */
    override fun updateRating(turnId: String, rating: Int) {
        tx {
            val xdTurn = getXdTurn(turnId)
            xdTurn?.rating = rating
            xdTurn
        }
    }

    override fun updateInput(sessionId: String, input: String?) {
        tx {
            val xdSession = getXdSession(sessionId)
            xdSession?.input = input
            xdSession
        }
    }

    override fun renameSession(
        sessionId: String,
        newName: String,
        source: PersistedChatSessionNameSource,
    ) {
        tx {
            val xdSession = getXdSession(sessionId)
            // Both the name and the raw value of its source are set in the same transaction, so
            // neither can be saved without the other.
            xdSession?.apply {
                name = newName
                nameSource = source.value
            }
        }
    }

    override fun deleteSession(sessionId: String) {
        tx {
            val xdSession = getXdSession(sessionId)
            // An unknown id, or a session of another user, is left alone because the lookup
            // returns null.
            xdSession?.delete()
        }
    }

    override fun deleteAllSessions() {
        tx {
            // Only this user's sessions are deleted, as a list, so entities are not deleted while
            // a live query is still being iterated.
            getXdSessions().forEach { it.delete() }
        }
    }

    override fun persistSession(session: PersistedChatSession) {
        // The conversion runs inside the transaction, so the entities it creates are committed
        // when the block returns without throwing.
        tx { toXdChatSession(session) }
    }

    override fun getSessions(
        sortOrder: SortOrder,
        limit: Int?,
    ): List<PersistedChatSession> {
        // Entities are mapped to plain objects inside the transaction because their properties are
        // read from the store session.
        return tx {
            // A null result, from a missing store or a failed transaction, becomes an empty list.
            getXdSessions(sortOrder, limit).map { toPersistedChatSession(it) }
        } ?: emptyList()
    }

    override fun persistTurn(turn: PersistedTurn) {
        tx {
            val xdSession = getXdSession(turn.sessionId)
            // If the session is not found, the safe call stops the chain before toXdTurn runs, so
            // no turn entity is created.
            xdSession?.turns?.add(toXdTurn(turn))
        }
    }

    override fun updateSelectedModel(scope: ModelScope, model: String) {
        tx {
            // Updates the scope's existing entity, or creates one with the scope's string form, so
            // there is one entity for each scope.
            XdSelectedModel.getSelectedModelEntity(scope)?.also {
                it.modelName = model
            } ?: XdSelectedModel.new {
                this.scope = scope.toString()
                modelName = model
            }
        }
    }

    override fun getSelectedModel(scope: ModelScope): String? {
        // Null when no model is stored for the scope, when the store is missing or when the
        // transaction fails.
        return tx { XdSelectedModel.getSelectedModel(scope) }
    }

    override fun softDeleteTurn(sessionId: String, turnId: String, deletedAt: Instant) {
        tx {
            // The turn must belong to this user's session. It is marked with a deletion time
            // rather than removed.
            val xdTurn = getXdTurn(sessionId, turnId)
            xdTurn?.deletedAt = deletedAt.toEpochMilliseconds()
            xdTurn
        }
    }

    override fun dispose() {
        // Does nothing when the store never opened.
        store?.close()
    }

    private fun initStore(): TransientEntityStore? {
        var entityStore: TransientEntityStore? = null
        return try {
            // A null path is turned into an exception so it takes the same catch path as other
            // failures.
            val persistencePath =
                project.persistencePath(true)
                    ?: throw RuntimeException("failed to get persistence path")

            // Runs before the new store is opened, so the store opens on the migrated data.
            project.oldPersistencePath?.let { sourcePath ->
                storeMigrationService.migrateStore(
                    sourcePath,
                    persistencePath,
                    true,
                )
            }

            // Entity classes must be registered before initMetaData reads XdModel.hierarchy.
            registerXdEntities()

            entityStore = createTransientEntityStore(persistencePath.toFile(), ENTITY_STORE_NAME)

            initMetaData(XdModel.hierarchy, entityStore)

            // Data migrations need the metadata in place, so they run last.
            runMigrations(entityStore)

            entityStore
        } catch (ex: Throwable) {
            // Any Throwable, errors included, leaves the service without a store instead of
            // failing construction.
            log.info("failed to initialize xodus store with exception: $ex")
            // A store opened before the failure is closed, so its folder is not left locked.
            entityStore?.close()
            null
        }
    }

    private fun runMigrations(store: TransientEntityStore) {
        // Reference migration is the only data migration run.
        migrateReferences(store)
    }

    /**
     * Every entity type that the queries and migrations here work with is listed, so that all of
     * them are in the hierarchy passed to initMetaData.
     */
    private fun registerXdEntities(): List<XdHierarchyNode> {
        return XdModel.registerNodes(
            XdMigration,
            XdChatSession,
            XdClient,
            XdTurn,
            XdMessage,
            XdAnnotation,
            XdAnnotationDetails,
            XdAnnotationCitations,
            XdStep,
            XdStepError,
            XdReference,
            XdFileReference,
            XdFileReferenceRange,
            XdWebSearchReference,
            XdAgent,
            XdConfirmationRequest,
            XdConfirmationResponse,
            XdNotification,
            XdSelectedModel
        )
    }

    /**
     * Defaults to a read-write transaction. A null result can mean a missing store, a thrown
     * exception or a block that returned null, so callers cannot tell these apart.
     */
    private fun <T> tx(
        readonly: Boolean = false,
        queryCancellingPolicy: QueryCancellingPolicy? = null,
        isNew: Boolean = false,
        block: (TransientStoreSession) -> T,
    ): T? {
        return try {
            store?.let {
                it.tx(readonly, queryCancellingPolicy, isNew, block)
            }
        } catch (ex: Throwable) {
            // Failures are logged at info level and not rethrown, so callers never see an
            // exception from the store.
            log.info("transaction failed with exception: $ex")
            null
        }
    }

    /**
     * With the defaults, all of the user's sessions are returned in descending order, as
     * deleteAllSessions needs.
     */
    private fun getXdSessions(
        sortOrder: SortOrder = SortOrder.DESCENDING,
        limit: Int? = null,
    ): List<XdChatSession> {
        return XdChatSession.getSessions(
            user,
            sortOrder,
            limit,
        )
    }

    private fun getXdSession(sessionId: String): XdChatSession? {
        // A session that belongs to another user is returned as null.
        return XdChatSession.getSession(user, sessionId)
    }

    private fun getXdTurn(turnId: String): XdTurn? {
        return XdTurn.getTurn(turnId)
    }

    private fun getXdTurn(sessionId: String, turnId: String): XdTurn? {
        // The turn is found only within the given session of this user, unlike the single-argument
        // overload.
        return XdChatSession.getTurn(
            user,
            sessionId,
            turnId,
        )
    }

}
