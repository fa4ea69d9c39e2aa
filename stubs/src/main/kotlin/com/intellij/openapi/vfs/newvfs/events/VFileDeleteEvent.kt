// Stand-in for the IntelliJ Platform's VFileDeleteEvent: a file-system event (delete).
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileDeleteEvent(file: VirtualFile?) : VFileEvent(file)
