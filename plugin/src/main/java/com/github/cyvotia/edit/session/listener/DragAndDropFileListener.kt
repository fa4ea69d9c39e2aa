/*
 * Lets files be dragged onto a Swing component tree and hands each usable file to the working-set
 * addition listener for the project. addDragAndDropListenerToAllChildren must be called first,
 * because it is what registers this adapter as a drop target. On drag entry and on drop, the
 * transferable is turned into VirtualFiles. The code first tries the file-list flavor, then falls
 * back to a changelist drag bean read by reflection, and keeps only files that are neither
 * directories nor binary. A drop with no such files is rejected.
 */
package com.github.cyvotia.edit.session.listener

import com.github.cyvotia.edit.workingSet.EditFileInWorkingSetAdditionListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.changes.ui.ChangeListDragBean
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Component
import java.awt.Container
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.dnd.DnDConstants
import java.awt.dnd.DropTarget
import java.awt.dnd.DropTargetAdapter
import java.awt.dnd.DropTargetDragEvent
import java.awt.dnd.DropTargetDropEvent
import java.io.File

class DragAndDropFileListener(val project: Project) : DropTargetAdapter() {
    override fun drop(event: DropTargetDropEvent) {
        // Each file goes to the working set before acceptDrop is called. For example, dropping
        // only a folder yields an empty list, so the drop is rejected.
        val validVirtualFiles = getValidVirtualFiles(event)
        validVirtualFiles.forEach { EditFileInWorkingSetAdditionListener.onWorkingSetAddition(project, it) }
        if (validVirtualFiles.isNotEmpty()) {
            event.acceptDrop(DnDConstants.ACTION_LINK)
            event.dropComplete(true)
        } else {
            event.rejectDrop()
        }
    }

    override fun dragEnter(event: DropTargetDragEvent?) {
        // Null events and drags carrying no usable file are left unaccepted.
        if (event != null && getValidVirtualFiles(event).isNotEmpty()) {
            event.acceptDrag(DnDConstants.ACTION_MOVE)
        }
    }

    /**
     * The two overloads only pull the transferable off each event type, so drag and drop apply the
     * same filtering.
     */
    private fun getValidVirtualFiles(event: DropTargetDragEvent): List<VirtualFile> {
        return getValidVirtualFilesFromTransferable(event.transferable)
    }

    private fun getValidVirtualFiles(event: DropTargetDropEvent): List<VirtualFile> {
        return getValidVirtualFilesFromTransferable(event.transferable)
    }

    private fun getValidVirtualFilesFromTransferable(transferable: Transferable): List<VirtualFile> {
        val flavor = DataFlavor.javaFileListFlavor
        var virtualFiles = mutableListOf<VirtualFile>()

        if (transferable.isDataFlavorSupported(flavor)) {
            val data = transferable.getTransferData(flavor)
            if (data is List<*>) {
                // Entries that are not Files are skipped, and paths LocalFileSystem cannot resolve
                // are dropped. Directories and binary file types are then removed, so a folder
                // plus a text source file leaves only the source file.
                virtualFiles = data
                    .filterIsInstance<File>()
                    .mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }
                    .filter { !it.isDirectory && !it.fileType.isBinary }
                    .toMutableList()
            }
        }

        // If no valid files were found, fall back to a changelist drag bean and read its file lists reflectively
        if (virtualFiles.isEmpty()) {
            // This reads the same file-list flavor again and continues only if the result is a
            // ChangeListDragBean. A thrown exception or any other type returns the empty list.
            val changeListDragBean = runCatching {
                transferable.getTransferData(DataFlavor.javaFileListFlavor) as? ChangeListDragBean
            }.getOrNull() ?: return virtualFiles

            // Each getter is looked up and invoked by name. A missing method, failed call or
            // non-list result skips only that getter. A file appearing in several lists is added
            // once per list.
            val methods = listOf("getChanges", "getUnversionedFiles", "getIgnoredFiles")
            methods.forEach { methodName ->
                runCatching {
                    val method = changeListDragBean.javaClass.getMethod(methodName)
                    val list = method.invoke(changeListDragBean) as? List<*>
                    list?.forEach { item ->
                        val file = extractVirtualFileFromObject(item)
                        if (file != null && !file.isDirectory && !file.fileType.isBinary) {
                            virtualFiles.add(file)
                        }
                    }
                }
            }
        }

        return virtualFiles
    }

    /**
     * Accepts a VirtualFile itself, or an object with a public no-argument getVirtualFile that
     * returns one. Null, a missing method, an exception or another return type all give null.
     */
    private fun extractVirtualFileFromObject(obj: Any?): VirtualFile? {
        if (obj == null) return null

        if (obj is VirtualFile) return obj

        val method = runCatching {
            obj.javaClass.getMethod("getVirtualFile")
        }.getOrNull() ?: return null

        return runCatching {
            method.invoke(obj) as? VirtualFile
        }.getOrNull()
    }

    /**
     * Registers this adapter as an active, link-action drop target on the component and,
     * recursively, on every child it holds right now. Components added later are not covered.
     */
    fun addDragAndDropListenerToAllChildren(component: Component) {
        // Add drag and drop listener to the component itself
        DropTarget(component, DnDConstants.ACTION_LINK, this, true)

        // Recursively add to all child components
        if (component is Container) {
            component.components.forEach { addDragAndDropListenerToAllChildren(it) }
        }
    }
}
