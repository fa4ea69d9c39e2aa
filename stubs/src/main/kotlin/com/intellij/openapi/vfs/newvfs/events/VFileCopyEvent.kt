// Stand-in for the IntelliJ Platform's VFileCopyEvent: a file-system event (copy of a file into a folder, under a name).
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileCopyEvent(file: VirtualFile?, val newParent: VirtualFile, val newChildName: String) : VFileEvent(file) {
    /** The copy, once it exists. */
    fun findCreatedFile(): VirtualFile? = newParent.children.firstOrNull { it.name == newChildName }
}
