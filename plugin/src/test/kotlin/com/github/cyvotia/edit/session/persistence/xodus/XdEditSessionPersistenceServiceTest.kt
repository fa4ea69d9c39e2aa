/*
 * Checks the edit-session store of a project end to end. Sessions holding one working-set file and
 * one question-and-answer turn are converted to their persisted form and stored. They are then
 * read back after renames, working-set changes, turn soft-deletes, ratings, per-user listing and
 * deletion. The project opens lazily on the JUnit temp directory and the store is taken from it
 * lazily, so both are made on first use inside a test.
 */
package com.github.cyvotia.edit.session.persistence.xodus

import com.github.cyvotia.chat.message.ChatMessageType
import com.github.cyvotia.chat.session.persistence.Client
import com.github.cyvotia.chat.session.persistence.PersistedChatSessionNameSource
import com.github.cyvotia.chat.session.persistence.SortOrder
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.edit.message.EditMessage
import com.github.cyvotia.edit.session.EditSession
import com.github.cyvotia.edit.session.WorkingSetItem
import com.github.cyvotia.edit.session.WorkingSetItemState
import com.github.cyvotia.edit.session.persistence.PersistedEditSession
import com.github.cyvotia.edit.session.persistence.PersistedEditSessionNameSource
import com.github.cyvotia.edit.session.persistence.PersistedWorkingSetItemState
import com.github.cyvotia.edit.session.persistence.editSessionPersistenceService
import com.github.cyvotia.edit.session.persistence.toPersistedEditSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.datetime.Instant
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class XdEditSessionPersistenceServiceTest {
    @TempDir
    lateinit var dir: File

    /**
     * Lazy because dir is a lateinit field that JUnit fills after the instance is built; an eager
     * initializer would read it before it is set.
     */
    private val project: Project by lazy { ProjectManager.getInstance().loadAndOpenProject(dir.path) }
    private val store by lazy { project.editSessionPersistenceService() }
    /**
     * Builds a session whose time stands for its last activity: session("new", 3000) is created at
     * 3000 ms, and so are both of its messages. Both messages share the turn id "$id-turn", so
     * they make one turn, which the first test reads with turns.single().
     */
    private fun session(id: String, activeAt: Long, userName: String = "me"): PersistedEditSession {
        // The file is written before the lookup because findFileByIoFile gives null for a missing
        // file, and the !! would then fail the test.
        val file = LocalFileSystem.getInstance().findFileByIoFile(File(dir, "$id.kt").apply { writeText("x") })!!
        val time = Instant.fromEpochMilliseconds(activeAt)
        val session = EditSession(id = id, user = GitHubUser(userName), createdAt = time, addWelcomeMessage = false,
            workingSet = mutableSetOf(WorkingSetItem(file, WorkingSetItemState.PendingChanges("y"))))
        session.messages.add(EditMessage(ChatMessageType.QUERY, session.user, "question", createdAt = time, turnId = "$id-turn"))
        session.messages.add(EditMessage(ChatMessageType.RESPONSE, session.user, "answer", createdAt = time, turnId = "$id-turn"))
        return session.toPersistedEditSession(project, Client())
    }

    @Test
    fun `a stored session reads back as it was, and its changes are stored`() {
        val stored = session("s2", 1000)
        val fileUrl = stored.workingSet.single().file
        store.createSession(stored)
        assertEquals(stored, store.getSession("s2"))

        store.renameSession("s2", "Renamed", PersistedChatSessionNameSource.USER)
        store.updateWorkingSetItem("s2", fileUrl, PersistedWorkingSetItemState.NoChange)
        store.softDeleteTurn("s2", "s2-turn", Instant.fromEpochMilliseconds(2000))
        store.updateRating("s2", "s2-turn", 1)

        val read = store.getSession("s2")!!
        assertEquals("Renamed", read.name.value)
        assertEquals(PersistedEditSessionNameSource.USER, read.name.source)
        assertEquals(PersistedWorkingSetItemState.NoChange, read.workingSet.single().state)
        // Soft-deleting keeps the turn, which now carries the time it was deleted.
        assertEquals(Instant.fromEpochMilliseconds(2000), read.turns.single().deletedAt)
        assertEquals(1, read.turns.single().rating)

        store.deleteWorkingSetItem("s2", fileUrl)
        assertEquals(emptySet<Any>(), store.getSession("s2")!!.workingSet)
    }

    @Test
    fun `sessions are listed per user by last activity, and deleted`() {
        // The sessions are created out of time order, so the listing order must come from
        // activity. "other" is the newest session but belongs to another user.
        listOf(session("old", 1000), session("new", 3000), session("mid", 2000), session("other", 4000, "someone else"))
            .forEach(store::createSession)

        assertEquals(listOf("new", "mid", "old"), store.listSessions("me").map { it.id })
        assertEquals(listOf("old"), store.listSessions("me", SortOrder.ASCENDING, limit = 1).map { it.id })

        store.deleteSession("mid")
        assertNull(store.getSession("mid"))
        assertEquals(listOf("new", "old"), store.listSessions("me").map { it.id })

        store.deleteAllSessions()
        assertEquals(emptyList<PersistedEditSession>(), store.listSessions("me") + store.listSessions("someone else"))
    }
}
