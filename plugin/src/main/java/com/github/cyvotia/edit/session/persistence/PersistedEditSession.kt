/*
 * Converts edit sessions between the in-memory EditSession and the flat PersistedEditSession
 * record used for storage. Saving keeps only the user's name and adds the project name and client.
 * Loading takes a GitHubUser from the caller, rebuilds history and messages from the stored turns,
 * and drops working-set items whose conversion yields null.
 */
package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.chat.session.persistence.Client
import com.github.cyvotia.chat.user.GitHubUser
import com.github.cyvotia.edit.session.EditSession
import com.github.cyvotia.edit.session.WorkingSetItem
import com.intellij.openapi.project.Project
import kotlinx.datetime.Instant

data class PersistedEditSession(
    val id: String,
    val name: PersistedEditSessionName,
    val projectName: String,
    val user: String,
    val createdAt: Instant,
    val activeAt: Instant,
    val modifiedAt: Instant,
    val client: Client,
    val input: String? = null,
    val turns: List<PersistedEditTurn>,
    val workingSet: Set<PersistedWorkingSetItem>
)

/**
 * The stored user name is not read back; the passed user is attached to the session and to every
 * rebuilt message. Messages are appended after construction.
 */
fun PersistedEditSession.toEditSession(user: GitHubUser) = EditSession(
    id = id,
    user = user,
    createdAt = createdAt,
    activeAt = activeAt,
    modifiedAt = modifiedAt,
    name = name.toEditSessionName(),
    input = input,
    history = turns.toHistory(),
    workingSet = workingSet.mapNotNull(PersistedWorkingSetItem::toWorkingSetItem).toMutableSet(),
).apply { messages.addAll(turns.toEditMessages(user)) }

fun EditSession.toPersistedEditSession(project: Project, client: Client) = PersistedEditSession(
    id = id,
    name = name.toPersistedEditSessionName(),
    projectName = project.name,
    user = user.name,
    createdAt = createdAt,
    activeAt = activeAt,
    modifiedAt = modifiedAt,
    client = client,
    input = input,
    turns = messages.toPersistedEditTurns(id),
    workingSet = workingSet.map(WorkingSetItem::toPersistedWorkingSetItem).toSet()
)
