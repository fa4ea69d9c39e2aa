// Stand-in for the IntelliJ Platform's BulkFileListener: hears batches of file-system changes.
package com.intellij.openapi.vfs.newvfs

import com.intellij.openapi.vfs.newvfs.events.VFileEvent

interface BulkFileListener {
    fun before(events: MutableList<out VFileEvent>) {}
    fun after(events: MutableList<out VFileEvent>) {}
}
