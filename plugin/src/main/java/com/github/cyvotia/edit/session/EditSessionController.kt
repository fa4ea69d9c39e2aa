/*
 * Connects one edit session to its UI. The controller registers itself on the session, builds the
 * component tree and replays the session's stored working set into the view model. It then
 * subscribes to view-model topics so that adds, removes, updates and resolves flow one way into
 * the in-memory working set and the persistence service. The public add, remove and mark methods
 * call the view model, so those same handlers do the work. Locking, unlocking, deleting and unlock
 * checks go to the session manager, and input changes are persisted only when they differ.
 */
package com.github.cyvotia.edit.session

import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.edit.input.CopilotEditInputWorkingSetViewModel
import com.github.cyvotia.edit.session.component.EditSessionComponent
import com.github.cyvotia.edit.session.component.EditSessionTransitionalComponent
import com.github.cyvotia.edit.session.persistence.EditSessionPersistenceService
import com.github.cyvotia.edit.session.persistence.toPersistedWorkingSetItem
import com.github.cyvotia.edit.session.persistence.toPersistedWorkingSetItemState
import com.github.cyvotia.platform.utils.observability.GitHubLogger
import com.github.cyvotia.platform.utils.observability.Logger
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application

/**
 * A implementation of the [SessionController] for edit sessions.
 */
class EditSessionController(
    override val editSessionManager: SessionManager,
    val persistenceService: EditSessionPersistenceService,
    override val session: EditSession,
    private val copilotModelService: CopilotModelService,
    private val log: Logger = GitHubLogger(EditSessionController::class.java),
) : SessionController() {

    val component: EditSessionTransitionalComponent
    val workingSetViewModel: CopilotEditInputWorkingSetViewModel

    init {
        session.controller = this

        component = EditSessionTransitionalComponent(
            EditSessionComponent(
                controller = this,
                copilotModelService = copilotModelService,
            )
        )

        workingSetViewModel = component.editSessionComponent.inputPanel.workingSetPanel.vm

        // This runs before any subscribe call, so replaying stored items into the view model
        // happens with no handlers registered and does not add them to session.workingSet or write
        // them again.
        initializeWorkingSet()

        // vm -> session + persistence (unidirectional pipeline)

        workingSetViewModel.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemAdded) { file ->
            val emptyItemToIncludeInSession = WorkingSetItem(file)

            // Add to the working set in the edit session
            session.workingSet.add(emptyItemToIncludeInSession)

            // Write to the persistence service. The item is created at once, so the updates that
            // follow on pooled threads find it.
            persistenceService.createWorkingSetItem(
                session.id, emptyItemToIncludeInSession.toPersistedWorkingSetItem()
            )
        }

        // Every item whose file URL matches is removed, not just the first.
        workingSetViewModel.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemRemoved) { file ->
            session.workingSet.removeIf { it.file.url == file.url }

            // Unlike creation, deletion is asynchronous, so the stored item may still exist
            // briefly after the in-memory item is gone.
            application.executeOnPooledThread {
                persistenceService.deleteWorkingSetItem(session.id, file.url)
            }
        }

        workingSetViewModel.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemUpdated) { file, newContent ->
            val newState = WorkingSetItemState.PendingChanges(newContent)

            // All items with a matching URL get the same PendingChanges object. If none match,
            // memory is unchanged but the persistence update below still runs.
            session.workingSet.filter {
                it.file.url == file.url
            }.forEach {
                it.state = newState
            }

            application.executeOnPooledThread {
                persistenceService.updateWorkingSetItem(
                    session.id, file.url, toPersistedWorkingSetItemState(newState)
                )
            }
        }

        // Resolving is the reverse of ItemUpdated: matching items return to NoChange in memory and
        // in storage.
        workingSetViewModel.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemUpdateResolved) { file ->
            val newState = WorkingSetItemState.NoChange

            session.workingSet.filter {
                it.file.url == file.url
            }.forEach {
                it.state = newState
            }

            application.executeOnPooledThread {
                persistenceService.updateWorkingSetItem(
                    session.id, file.url, toPersistedWorkingSetItemState(newState)
                )
            }
        }
    }

    /**
     * Built fresh on each read from the session's items. Two items sharing one file collapse to
     * one entry.
     */
    val currentWorkingSet: Set<VirtualFile> get() {
        return session.workingSet.map { it.file }.toSet()
    }

    private fun initializeWorkingSet() {
        for (workingSetItem in session.workingSet) {
            workingSetViewModel.addItem(workingSetItem.file)
            // Only PendingChanges is replayed as a marked update. Any other state leaves the file
            // listed with no pending content.
            when (val itemState = workingSetItem.state) {
                is WorkingSetItemState.PendingChanges -> workingSetViewModel.markItemUpdated(
                    workingSetItem.file, itemState.content
                )

                else -> {}
            }
        }
    }

    override fun unlockSession() {
        editSessionManager.unlockSession(session)
    }

    override fun lockSession() {
        editSessionManager.lockSession(session)
    }

    override fun deleteSession() {
        editSessionManager.deleteEditSession(session)
    }

    override fun isUnlocked(editSession: EditSession): Boolean {
        return editSessionManager.isUnlocked(editSession)
    }

    /**
     * Clears the session field and the text area directly, without calling
     * persistenceService.updateInput, so the persisted input is not changed here.
     */
    fun reset() {
        session.input = ""
        component.editSessionComponent.inputPanel.textInputArea.text = ""
    }

    override fun getSessionInput(): String? {
        return session.input
    }

    override fun updateInput(input: String?) {
        // A write happens only on a real change. Setting "abc" twice writes once, and null versus
        // "" counts as a change.
        if (session.input != input) {
            persistenceService.updateInput(session.id, input)
            session.input = input
        }
    }

    /**
     * This goes through the view model, so the ItemAdded handler adds the item to the session and
     * creates its persisted record.
     */
    override fun addWorkingSetItem(file: VirtualFile) {
        workingSetViewModel.addItem(file)
    }

    override fun removeWorkingSetItem(file: VirtualFile) {
        workingSetViewModel.removeItem(file)
    }

    override fun markWorkingSetItemUpdated(file: VirtualFile, newContent: String) {
        workingSetViewModel.markItemUpdated(file, newContent)
    }
}
