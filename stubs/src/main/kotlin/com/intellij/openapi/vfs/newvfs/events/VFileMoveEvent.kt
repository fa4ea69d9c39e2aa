// Stand-in for the IntelliJ Platform's VFileMoveEvent: a file-system event (move).
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileMoveEvent(file: VirtualFile?) : VFileEvent(file)
