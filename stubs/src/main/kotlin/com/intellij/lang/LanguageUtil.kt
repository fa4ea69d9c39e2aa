// Stand-in for the IntelliJ Platform's LanguageUtil: the language of a file, from its file type.
package com.intellij.lang

import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.vfs.VirtualFile

object LanguageUtil {
    @JvmStatic
    fun getFileLanguage(file: VirtualFile?): Language? = (file?.fileType as? LanguageFileType)?.language
}
