// Stand-in for the IntelliJ Platform's VFileCopyEvent: a file-system event (copy).
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileCopyEvent(file: VirtualFile?) : VFileEvent(file)
