package com.github.cyvotia.edit.workingSet

import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar

/**
 * A file's row asks to leave the working set.
 */
interface EditFileInWorkingSetRemovalListener {
    fun onWorkingSetRemoval(fileComponent: FileInWorkingSetComponent)

    companion object : ProjectLevelTopicRegistrar<EditFileInWorkingSetRemovalListener>(
        "copilot.edit.workingSet.removal",
        EditFileInWorkingSetRemovalListener::class.java
    )
}
