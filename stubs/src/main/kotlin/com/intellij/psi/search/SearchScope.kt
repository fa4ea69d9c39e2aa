// Stand-in for the host IDE's SearchScope: a set of files a search looks in.
package com.intellij.psi.search

import com.intellij.openapi.vfs.VirtualFile

abstract class SearchScope {
    abstract fun contains(file: VirtualFile): Boolean
}
