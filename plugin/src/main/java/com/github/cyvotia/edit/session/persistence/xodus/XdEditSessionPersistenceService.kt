/*
 * Stores edit sessions, with their turns and working-set items, in a Xodus entity store through
 * the DNQ mapping, as one service per project. When the service is built, it asks the agent for a
 * base directory and makes a folder under it for this product and project. It then registers the
 * entity classes and opens the store, and if any of these steps fails the store stays null. Every
 * public operation runs through tx, which catches exceptions, so on a missing store or a failed
 * call reads return null or an empty list and writes do nothing. Lookups by session id come first,
 * so unknown ids make updates do nothing.
 */
package com.github.cyvotia.edit.session.persistence.xodus

import com.github.cyvotia.chat.conversation.agent.CopilotAgentConversationClient
import com.github.cyvotia.chat.session.persistence.PersistedChatSessionNameSource
import com.github.cyvotia.chat.session.persistence.SortOrder
import com.github.cyvotia.chat.session.persistence.isAscending
import com.github.cyvotia.chat.session.persistence.xodus.tx as xdTx
import com.github.cyvotia.edit.session.persistence.EditSessionPersistenceService
import com.github.cyvotia.edit.session.persistence.PersistedEditSession
import com.github.cyvotia.edit.session.persistence.PersistedEditTurn
import com.github.cyvotia.edit.session.persistence.PersistedWorkingSetItem
import com.github.cyvotia.edit.session.persistence.PersistedWorkingSetItemState
import com.github.cyvotia.edit.session.persistence.xodus.entity.XdEditMessage
import com.github.cyvotia.edit.session.persistence.xodus.entity.XdEditSession
import com.github.cyvotia.edit.session.persistence.xodus.entity.XdEditTurn
import com.github.cyvotia.edit.session.persistence.xodus.entity.XdEditedDocument
import com.github.cyvotia.edit.session.persistence.xodus.entity.XdWorkingSetItem
import com.github.cyvotia.edit.session.persistence.xodus.entity.toPersistedEditSession
import com.github.cyvotia.edit.session.persistence.xodus.entity.toXdEditSession
import com.github.cyvotia.edit.session.persistence.xodus.entity.toXdTurn
import com.github.cyvotia.edit.session.persistence.xodus.entity.toXdWorkingSetItem
import com.github.cyvotia.edit.session.persistence.xodus.entity.serialize
import com.github.cyvotia.platform.utils.id
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.QueryCancellingPolicy

import kotlinx.datetime.Instant
import kotlinx.dnq.XdModel
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.store.container.createTransientEntityStore
import kotlinx.dnq.util.initMetaData

@Service(Service.Level.PROJECT)
class XdEditSessionPersistenceService(private val project: Project) : EditSessionPersistenceService {

    companion object {
        /**
         * This is a getter, so each read builds a new logger; the service reads it once into log.
         */
        private val DEFAULT_LOGGER: GitHubLogger
            get() = GitHubLogger(XdEditSessionPersistenceService::class.java)

        private const val ENTITY_STORE_NAME = "copilot-edit"
    }

    /**
     * Property initializers run in declaration order, so log must stay above store, because
     * initStore logs on failure.
     */
    private val log = DEFAULT_LOGGER

    /**
     * Built during construction; it is null when the path lookup, entity registration or store
     * creation failed.
     */
    private val store = initStore()

    override fun createSession(session: PersistedEditSession) {
        tx {
            session.toXdEditSession()
        }
    }

    /**
     * Yields null for an unknown id, a missing store or a failed transaction.
     */
    override fun getSession(sessionId: String) = tx {
        getXdSession(sessionId)?.toPersistedEditSession()
    }

    private fun getXdSession(sessionId: String) =
        XdEditSession.query(XdEditSession::id eq sessionId).firstOrNull()

    /**
     * A null result from tx, which means no store or a failed transaction, becomes an empty list.
     */
    override fun listSessions(user: String, sortOrder: SortOrder, limit: Int?) = tx {
        getXdSessions(user, sortOrder, limit).map { it.toPersistedEditSession() }
    } ?: emptyList()

    /**
     * Sessions are sorted by activeAt before the limit is applied, so a descending order with
     * limit 5 gives the five most recently active sessions of that user.
     */
    private fun getXdSessions(user: String, sortOrder: SortOrder, limit: Int?) =
        XdEditSession.query(XdEditSession::user eq user)
            .sortedBy(XdEditSession::activeAt, sortOrder.isAscending)
            .limitIfNeeded(limit)
            .toList()

    /**
     * A null limit returns the query unchanged, with no cap.
     */
    private fun XdQuery<XdEditSession>.limitIfNeeded(limit: Int?) = if (limit != null) take(limit) else this

    /**
     * Instants are stored as epoch milliseconds.
     */
    override fun updateActiveAt(sessionId: String, activeAt: Instant) {
        updateSession(sessionId) {
            it.activeAt = activeAt.toEpochMilliseconds()
        }
    }

    override fun updateModifiedAt(sessionId: String, modifiedAt: Instant) {
        updateSession(sessionId) {
            it.modifiedAt = modifiedAt.toEpochMilliseconds()
        }
    }

    override fun updateInput(sessionId: String, input: String?) {
        updateSession(sessionId) {
            it.input = input
        }
    }

    override fun renameSession(sessionId: String, newName: String, source: PersistedChatSessionNameSource) {
        updateSession(sessionId) {
            it.name = newName
            // The name source is stored as its value, next to the name.
            it.nameSource = source.value
        }
    }

    /**
     * The block runs inside the transaction, so its changes are committed with it; a session that
     * is not found skips the block.
     */
    private fun updateSession(sessionId: String, block: (XdEditSession) -> Unit) = tx {
        getXdSession(sessionId)?.also { block(it) }
    }

    override fun deleteSession(sessionId: String) {
        tx {
            getXdSession(sessionId)?.delete()
        }
    }

    override fun deleteAllSessions() {
        tx {
            // The query is copied to a list before the loop, so the loop walks a fixed list while
            // entities are removed.
            XdEditSession.all().toList().forEach {
                it.delete()
            }
        }
    }

    override fun createTurn(turn: PersistedEditTurn) {
        tx {
            // With a safe call the argument is evaluated only when the session exists, so no turn
            // entity is built for an unknown session.
            getXdSession(turn.sessionId)?.turns?.add(turn.toXdTurn())
        }
    }

    override fun updateRating(sessionId: String, turnId: String, rating: Int) {
        tx {
            getXdTurn(sessionId, turnId)?.also {
                it.rating = rating
            }
        }
    }

    override fun softDeleteTurn(sessionId: String, turnId: String, deletedAt: Instant) {
        tx {
            getXdTurn(sessionId, turnId)?.also {
                it.deletedAt = deletedAt.toEpochMilliseconds()
            }
        }
    }

    /**
     * The turn must match both ids, so a turn id found under a different session does not match.
     */
    private fun getXdTurn(sessionId: String, turnId: String) =
        XdEditTurn.query((XdEditTurn::id eq turnId) and (XdEditTurn::sessionId eq sessionId)).firstOrNull()

    override fun createWorkingSetItem(sessionId: String, item: PersistedWorkingSetItem) {
        tx {
            // As with turns, the item entity is built only when the session is found.
            getXdSession(sessionId)?.workingSetItem?.add(item.toXdWorkingSetItem())
        }
    }

    override fun updateWorkingSetItem(sessionId: String, file: String, itemState: PersistedWorkingSetItemState) {
        tx {
            getXdWorkingSetItem(sessionId, file)?.also {
                // The state is kept in its serialized form.
                it.state = itemState.serialize()
            }
        }
    }

    override fun deleteWorkingSetItem(sessionId: String, file: String) {
        tx {
            // The session is looked up a second time to remove the found item from its working-set
            // link.
            getXdWorkingSetItem(sessionId, file)?.also { item ->
                getXdSession(sessionId)?.workingSetItem?.remove(item)
            }
        }
    }

    /**
     * The file is matched by exact equality within that session's items only.
     */
    private fun getXdWorkingSetItem(
        sessionId: String,
        file: String
    ) = getXdSession(sessionId)
        ?.workingSetItem
        ?.query(XdWorkingSetItem::file eq file)
        ?.firstOrNull()

    override fun dispose() {
        // The store is null here if initialization failed.
        store?.close()
    }

    private fun initStore(): TransientEntityStore? {
        try {
            val persistencePath =
                project.persistencePath(create = true) ?: throw RuntimeException("failed to get persistence path")
            // Entities are registered before initMetaData reads XdModel.hierarchy.
            registerXdEntities()

            val store = createTransientEntityStore(persistencePath.toFile(), ENTITY_STORE_NAME)
            initMetaData(XdModel.hierarchy, store)

            return store
        } catch (ex: Throwable) {
            // Any Throwable is logged at info level, and the method falls through to return null.
            log.info("failed to initialize xodus store with exception: $ex")
        }

        return null
    }

    private fun registerXdEntities() = XdModel.registerNodes(
        XdEditSession,
        XdEditTurn,
        XdEditMessage,
        XdEditedDocument,
        XdWorkingSetItem
    )

    // Runs the block in a store transaction; yields null when the store is missing or the transaction fails.
    private fun <T : Any?> tx(
        readonly: Boolean = false,
        queryCancellingPolicy: QueryCancellingPolicy? = null,
        isNew: Boolean = false,
        block: TransientStoreSession.() -> T?
    ): T? {
        try {
            // xdTx is the shared transaction helper, imported under this alias to avoid a clash
            // with this method.
            return store?.xdTx(readonly, queryCancellingPolicy, isNew, block)
        } catch (ex: Throwable) {
            log.info("transaction failed with exception: $ex")
        }

        return null
    }

    private fun Project.persistencePath(create: Boolean): Path? {
        val basePath = persistenceBasePath() ?: return null
        // When id is null, the project name names the folder.
        val persistenceId = id ?: name
        val productCode = ApplicationInfo.getInstance().build.productCode.lowercase()
        // For base /b, product code IU and id p1, the path is /b/iu/chat-edit-sessions/p1.
        val persistencePath = Paths.get(basePath.toString(), productCode, "chat-edit-sessions", persistenceId).also {
            if (create) {
                // createDirectories also makes missing parents and does not fail when the folder
                // already exists.
                it.createDirs()
            }
        }

        return persistencePath
    }

    private fun persistenceBasePath(): Path? = try {
        // Waits on the agent's reply with a limit of 1000 passed to blockingGet. A null reply or a
        // null path gives null, and exceptions are logged as warnings and also give null.
        val agentPathResponse = CopilotAgentConversationClient()
            .persistencePath()
            .blockingGet(1000)

        agentPathResponse?.path?.let { Paths.get(it) }
    } catch (ex: Exception) {
        log.warn("failed to retrieve persistence path from agent", ex)
        null
    }

    private fun Path.createDirs() = Files.createDirectories(this)
}
