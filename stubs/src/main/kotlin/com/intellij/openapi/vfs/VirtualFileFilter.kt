// Stand-in for the IntelliJ Platform's VirtualFileFilter: a file predicate.
package com.intellij.openapi.vfs

fun interface VirtualFileFilter {
    fun accept(file: VirtualFile): Boolean
}
