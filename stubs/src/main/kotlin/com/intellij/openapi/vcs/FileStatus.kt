// Stand-in for the host IDE's FileStatus: the version control state of a file.
package com.intellij.openapi.vcs

class FileStatus private constructor(val id: String) {
    override fun toString() = id

    companion object {
        @JvmField val NOT_CHANGED = FileStatus("NOT_CHANGED")
        @JvmField val MODIFIED = FileStatus("MODIFIED")
        @JvmField val ADDED = FileStatus("ADDED")
        @JvmField val DELETED = FileStatus("DELETED")
        @JvmField val UNKNOWN = FileStatus("UNKNOWN")
        @JvmField val IGNORED = FileStatus("IGNORED")
    }
}
