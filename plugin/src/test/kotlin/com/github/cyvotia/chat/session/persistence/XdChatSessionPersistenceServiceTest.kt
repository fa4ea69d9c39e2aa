/*
 * Exercises the on-disk session store end to end. service builds a store for a user over a project
 * opened in the temporary directory, with the store under dir/store, and records each instance so
 * close disposes it after the test. session and turn build fixed records whose timestamps decide
 * the order. Tests write through the service and read back with getSessions; several dispose and
 * reopen the store to check that data survives, is kept apart per user and is moved from an older
 * place.
 */
package com.github.cyvotia.chat.session.persistence

import com.github.cyvotia.chat.input.ModelScope
import com.github.cyvotia.chat.session.persistence.xodus.XdChatSessionPersistenceService
import com.intellij.openapi.project.ProjectManager
import kotlinx.datetime.Instant
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files

class XdChatSessionPersistenceServiceTest {
    @TempDir
    lateinit var dir: File

    /**
     * Tests that dispose a service themselves clear this list, so close does not dispose it a
     * second time.
     */
    private val services = mutableListOf<XdChatSessionPersistenceService>()

    @AfterEach
    fun close() = services.forEach { it.dispose() }

    /**
     * Every call opens the same project directory with the same dir/store path, so all instances
     * in a test share one store; the default user matches the user in session.
     */
    private fun service(user: String = "octo") = XdChatSessionPersistenceService(
        Project(ProjectManager.getInstance().loadAndOpenProject(File(dir, "project").apply { mkdirs() }.path)) { File(dir, "store").toPath() },
        user,
    ).also { services += it }

    /**
     * One number sets the created, active and modified times, so a record built with a larger
     * number starts out more recent.
     */
    private fun session(id: String, activeAt: Long) = PersistedChatSession(
        id = id, name = "New Conversation", nameSource = PersistedChatSessionNameSource.COPILOT, projectName = "project",
        user = "octo", client = Client(), createdAt = Instant.fromEpochMilliseconds(activeAt),
        activeAt = Instant.fromEpochMilliseconds(activeAt), modifiedAt = Instant.fromEpochMilliseconds(activeAt),
    )

    /**
     * The request references a file, and the response carries a model, a failed step and a
     * citation, so comparing the turn after reading checks that these nested fields round-trip.
     */
    private fun turn(sessionId: String) = PersistedTurn(
        id = "turn-1", sessionId = sessionId, createdAt = Instant.fromEpochMilliseconds(5),
        request = PersistedMessage(PersistedMessageType.QUERY, "What does Main do?", fileReferences = listOf("file:///p/Main.kt")),
        response = PersistedMessage(
            PersistedMessageType.RESPONSE, "It prints.", model = "gpt-4o",
            steps = listOf(PersistedStep("s1", "Reading files", "failed", "no access")),
            citations = listOf(PersistedMessageAnnotationCitations("ip_type", "https://example.com/x", "MIT", "print()")),
        ),
    )

    @Test
    fun `a session is stored with its turns and comes back most recently active first`() {
        val service = service()
        service.persistSession(session("a", 1))
        service.persistSession(session("b", 2))
        service.persistTurn(turn("a"))
        // Moving a's activity from 1 to 10 puts it ahead of b at 2, so the default order is a, b
        // although b was stored later.
        service.updateActiveAt("a", Instant.fromEpochMilliseconds(10))

        val sessions = service.getSessions()
        assertEquals(listOf("a", "b"), sessions.map { it.id })
        assertEquals(listOf(turn("a")), sessions.first().turns)
        // Ascending order with limit 1 returns only the least recently active session, b at 2.
        assertEquals(listOf("b"), service.getSessions(SortOrder.ASCENDING, limit = 1).map { it.id })
    }

    @Test
    fun `rename, input, rating and soft delete change the stored session`() {
        val service = service()
        service.persistSession(session("a", 1))
        service.persistTurn(turn("a"))

        service.renameSession("a", "Main", PersistedChatSessionNameSource.USER)
        service.updateInput("a", "draft")
        // The rating is set by turn id alone, without the session id.
        service.updateRating("turn-1", 1)
        // Soft delete keeps the turn and only stamps deletedAt with the given time.
        service.softDeleteTurn("a", "turn-1", Instant.fromEpochMilliseconds(7))

        val stored = service.getSessions().single()
        assertEquals("Main" to PersistedChatSessionNameSource.USER, stored.name to stored.nameSource)
        assertEquals("draft", stored.input)
        assertEquals(1, stored.turns.single().rating)
        assertEquals(Instant.fromEpochMilliseconds(7), stored.turns.single().deletedAt)
    }

    @Test
    fun `sessions belong to their user and deletion removes them`() {
        val service = service()
        service.persistSession(session("a", 1))
        service.persistSession(session("b", 2))
        // Disposed here and the list cleared, so the store can be opened again and close does not
        // dispose this instance twice.
        service.dispose()
        services.clear()

        val other = service("someone else")
        // Sessions written for the default user are not returned to another user.
        assertTrue(other.getSessions().isEmpty())
        other.persistSession(session("c", 3).copy(user = "someone else"))
        other.dispose()
        val reopened = service()
        // Reopened for the default user, who still sees a and b; deleting a leaves b, and deleting
        // all then leaves none for this user.
        reopened.deleteSession("a")
        assertEquals(listOf("b"), reopened.getSessions().map { it.id })
        reopened.deleteAllSessions()
        assertTrue(reopened.getSessions().isEmpty())
        reopened.dispose()
        services.clear()
        // Deleting all for one user leaves the other user's session c in place.
        assertEquals(listOf("c"), service("someone else").getSessions().map { it.id })
    }

    @Test
    fun `the chosen model is kept per scope`() {
        val service = service()
        service.updateSelectedModel(ModelScope.CHAT_PANEL, "gpt-4o")
        // A second update of the same scope replaces the first.
        service.updateSelectedModel(ModelScope.CHAT_PANEL, "o1")
        service.updateSelectedModel(ModelScope.INLINE, "gpt-4o")

        assertEquals("o1", service.getSelectedModel(ModelScope.CHAT_PANEL))
        assertEquals("gpt-4o", service.getSelectedModel(ModelScope.INLINE))
        // A scope that was never set returns null.
        assertNull(service.getSelectedModel(ModelScope.EDIT_PANEL))
    }

    @Test
    fun `a store of an older version is moved to the new place`() {
        val old = service()
        old.persistSession(session("a", 1))
        old.dispose()
        services.clear()
        // A wrapper on the same project gives the current store path, with false passed as it
        // stands; the !! fails if no path comes back.
        val newPath = Project(ProjectManager.getInstance().loadAndOpenProject(File(dir, "project").path)) { File(dir, "store").toPath() }.persistencePath(false)!!
        val oldPath = File(dir, "store/chat-sessions/project").toPath()
        Files.createDirectories(oldPath.parent)
        // Moves the written store to the older place, dir/store/chat-sessions/project, so the next
        // service must find it there and move it back.
        Files.move(newPath, oldPath)

        assertEquals(listOf("a"), service().getSessions().map { it.id })
        // The new place must hold at least one entry again, and the old one must be gone.
        assertNotNull(Files.list(newPath).findFirst().orElse(null))
        assertTrue(Files.notExists(oldPath))
    }
}
