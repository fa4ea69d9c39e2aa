package com.github.cyvotia.edit.session.listener

import com.github.cyvotia.edit.session.EditSession
import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.project.Project

/**
 * A stored edit session is asked to be shown in the project.
 */
interface EditSessionLoadRequestListener {
    fun onSessionLoadRequest(project: Project?, editSession: EditSession)

    companion object : ProjectLevelTopicRegistrar<EditSessionLoadRequestListener>(
        "copilot.edit.session.load",
        EditSessionLoadRequestListener::class.java
    )
}
