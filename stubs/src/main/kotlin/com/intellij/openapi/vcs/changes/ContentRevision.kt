// Stand-in for the host IDE's ContentRevision: a file's text at some version.
package com.intellij.openapi.vcs.changes

import com.intellij.openapi.vcs.FilePath

interface ContentRevision {
    val file: FilePath
    val content: String?
}
