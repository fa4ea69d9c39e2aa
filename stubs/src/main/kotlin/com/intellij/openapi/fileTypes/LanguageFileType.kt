// Stand-in for the IntelliJ Platform's LanguageFileType: a file type whose files are written in a language.
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language

abstract class LanguageFileType(val language: Language) : FileType
