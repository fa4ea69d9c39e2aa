// Stand-in for the IntelliJ Platform's VFileContentChangeEvent: a file-system event (content change).
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileContentChangeEvent(file: VirtualFile?) : VFileEvent(file)
