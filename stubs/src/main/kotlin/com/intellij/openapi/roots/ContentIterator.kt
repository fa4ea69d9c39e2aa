// Stand-in for the IntelliJ Platform's ContentIterator: handles one file of the project; false stops.
package com.intellij.openapi.roots

import com.intellij.openapi.vfs.VirtualFile

fun interface ContentIterator {
    fun processFile(fileOrDir: VirtualFile): Boolean
}
