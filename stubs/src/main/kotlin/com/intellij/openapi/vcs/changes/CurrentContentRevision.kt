// Stand-in for the host IDE's CurrentContentRevision: a file's text as it is on disk now.
package com.intellij.openapi.vcs.changes

import com.intellij.openapi.vcs.FilePath

open class CurrentContentRevision(override val file: FilePath) : ContentRevision {
    override val content: String?
        get() = file.ioFile.takeIf { it.isFile }?.readText()
}
