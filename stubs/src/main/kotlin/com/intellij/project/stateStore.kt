// Stand-in for the host IDE's project state store: settings folder ".idea" of the project folder; the workspace id is
// derived from the project folder's path, so it stays the same across runs.
package com.intellij.project

import com.intellij.openapi.project.Project
import java.nio.file.Path
import java.nio.file.Paths
import java.util.UUID

val Project.stateStore: IProjectStore
    get() {
        val base = basePath
        return object : IProjectStore {
            override val projectWorkspaceId: String? = base?.let { UUID.nameUUIDFromBytes(it.toByteArray()).toString() }
            override val directoryStorePath: Path? = base?.let { Paths.get(it, ".idea") }
        }
    }
