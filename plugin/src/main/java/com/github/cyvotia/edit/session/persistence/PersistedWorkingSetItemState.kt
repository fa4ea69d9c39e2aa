/*
 * Mirrors the working-set item state as a serializable sealed interface and converts between the
 * two forms, so a state can be written as JSON and read back. Each conversion is an exhaustive
 * when expression, so a new state case must be added on both sides.
 */
package com.github.cyvotia.edit.session.persistence

import com.github.cyvotia.edit.session.WorkingSetItemState
import kotlinx.serialization.Serializable

/**
 * Stored form of [WorkingSetItemState].
 */
@Serializable
sealed interface PersistedWorkingSetItemState {
    @Serializable
    data object NoChange : PersistedWorkingSetItemState

    @Serializable
    data class PendingChanges(val content: String) : PersistedWorkingSetItemState
}

/**
 * The pending content string is carried over unchanged in both directions.
 */
fun toPersistedWorkingSetItemState(state: WorkingSetItemState): PersistedWorkingSetItemState = when (state) {
    WorkingSetItemState.NoChange -> PersistedWorkingSetItemState.NoChange
    is WorkingSetItemState.PendingChanges -> PersistedWorkingSetItemState.PendingChanges(state.content)
}

fun PersistedWorkingSetItemState.toWorkingSetItemState(): WorkingSetItemState = when (this) {
    PersistedWorkingSetItemState.NoChange -> WorkingSetItemState.NoChange
    is PersistedWorkingSetItemState.PendingChanges -> WorkingSetItemState.PendingChanges(content)
}
