/*
 * Callbacks for changes to files in a project's content, one for each kind of event.
 * subscribeToFileEvents calls onDelete before the deletion and all the others after the change.
 */
package com.github.cyvotia.platform.utils

import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent

/**
 * Receives the changes to files of a project's content that [subscribeToFileEvents] forwards.
 */
interface FileEventListener {
    /**
     * Runs while the file still exists, so its content membership can still be checked.
     */
    fun onDelete(event: VFileDeleteEvent)

    fun onMove(event: VFileMoveEvent)

    /**
     * The copy's new file, not its source, decides whether this is called.
     */
    fun onCopy(event: VFileCopyEvent)

    fun onCreate(event: VFileCreateEvent)

    fun onEdit(event: VFileContentChangeEvent)

    fun onPropertyChange(event: VFilePropertyChangeEvent)
}
