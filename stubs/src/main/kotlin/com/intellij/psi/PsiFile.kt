// Stand-in for the host IDE's PsiFile: the syntax tree of one file.
package com.intellij.psi

import com.intellij.openapi.fileTypes.FileType

interface PsiFile : PsiFileSystemItem {
    val fileType: FileType
    override val isDirectory: Boolean get() = false
    override fun getContainingFile(): PsiFile = this
}
