// Stand-in for the IntelliJ Platform's VFileEvent: one change of the file system.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

abstract class VFileEvent(val file: VirtualFile?)
