// Stand-in for the IntelliJ Platform's VFilePropertyChangeEvent: a file-system event (property change).
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFilePropertyChangeEvent(file: VirtualFile?) : VFileEvent(file)
