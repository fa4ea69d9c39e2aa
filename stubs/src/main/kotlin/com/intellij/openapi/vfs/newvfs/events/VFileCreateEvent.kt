// Stand-in for the IntelliJ Platform's VFileCreateEvent: a file-system event (create).
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileCreateEvent(file: VirtualFile?) : VFileEvent(file)
