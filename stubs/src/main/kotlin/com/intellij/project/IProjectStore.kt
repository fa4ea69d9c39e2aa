// Stand-in for the host IDE's IProjectStore: where a project keeps its settings, and a stable id of its workspace.
package com.intellij.project

import java.nio.file.Path

interface IProjectStore {
    val projectWorkspaceId: String?
    val directoryStorePath: Path?
}
