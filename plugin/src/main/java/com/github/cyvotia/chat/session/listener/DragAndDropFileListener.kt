/*
 * Turns files dropped onto a component tree into chat references. The listener is first installed
 * as the drop target on each component. Each drop is then narrowed to local, non-directory,
 * non-binary files, and every one of them is announced to ChatReferenceAdditionListener for the
 * project.
 */
package com.github.cyvotia.chat.session.listener

import com.github.cyvotia.chat.references.ChatReferenceAdditionListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Component
import java.awt.Container
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.dnd.DnDConstants
import java.awt.dnd.DropTarget
import java.awt.dnd.DropTargetAdapter
import java.awt.dnd.DropTargetDropEvent
import java.io.File

/**
 * Drop target that references the dropped text files in the chat input.
 */
class DragAndDropFileListener(val project: Project) : DropTargetAdapter() {
    override fun drop(event: DropTargetDropEvent) {
        // The drop must be accepted before getTransferData is read.
        event.acceptDrop(DnDConstants.ACTION_LINK)
        val files = textFiles(event.transferable)
        files.forEach { ChatReferenceAdditionListener.onReferenceAddition(project, it) }
        // Success is reported only when at least one file remains. A drop of only folders or
        // binaries counts as failed.
        event.dropComplete(files.isNotEmpty())
    }

    private fun textFiles(transferable: Transferable): List<VirtualFile> {
        if (!transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return emptyList()
        // Entries that are not Files are dropped, and so are paths the local file system cannot
        // resolve.
        return (transferable.getTransferData(DataFlavor.javaFileListFlavor) as List<*>).filterIsInstance<File>()
            .mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }
            .filter { !it.isDirectory && !it.fileType.isBinary }
    }

    /**
     * Registers on the component and on every descendant present now.
     */
    fun addDragAndDropListenerToAllChildren(component: Component) {
        // Each component gets its own DropTarget bound to this listener, accepting link drops.
        DropTarget(component, DnDConstants.ACTION_LINK, this, true)
        if (component is Container) component.components.forEach { addDragAndDropListenerToAllChildren(it) }
    }
}
