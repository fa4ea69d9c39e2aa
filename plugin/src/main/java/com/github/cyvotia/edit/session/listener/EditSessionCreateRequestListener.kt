package com.github.cyvotia.edit.session.listener

import com.github.cyvotia.platform.utils.events.ProjectLevelTopicRegistrar
import com.intellij.openapi.project.Project

/**
 * A new edit session is asked for in the project.
 */
interface EditSessionCreateRequestListener {
    fun onEditSessionCreateRequest(project: Project?)

    companion object : ProjectLevelTopicRegistrar<EditSessionCreateRequestListener>(
        "copilot.edit.session.create",
        EditSessionCreateRequestListener::class.java
    )
}
