// Stand-in for the IntelliJ Platform's FileTypeManager: file types by extension; unknown text extensions get a
// type named after the extension (upper case), known binary ones are binary, no extension is PLAIN_TEXT. The types
// of Java, Kotlin, Markdown and plain text files know their language.
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language
import com.intellij.openapi.util.IconLoader
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

open class FileTypeManager protected constructor() {
    private val types = ConcurrentHashMap<String, FileType>()

    fun getFileTypeByExtension(extension: String): FileType = types.computeIfAbsent(extension.lowercase()) { ext ->
        val binary = ext in BINARY
        val typeName = when {
            ext.isEmpty() || ext == "txt" -> "PLAIN_TEXT"
            binary -> "BINARY"
            else -> ext.uppercase()
        }
        val type = object : FileType {
            override val name = typeName
            override val isBinary = binary
            override val icon: Icon = IconLoader.getIcon("/fileTypes/$ext.svg", FileTypeManager::class.java)
            override fun toString() = typeName
        }
        val language = Language.findLanguageByID(LANGUAGES[typeName]) ?: return@computeIfAbsent type
        object : LanguageFileType(language), FileType by type {
            override fun toString() = typeName
        }
    }

    companion object {
        /** The languages of the file types: Java, Kotlin, Markdown and plain text. */
        private val LANGUAGES = mapOf("JAVA" to "JAVA", "KT" to "kotlin", "KTS" to "kotlin", "MD" to "Markdown", "PLAIN_TEXT" to "TEXT")
        private val BINARY = setOf(
            "class", "jar", "zip", "gz", "tar", "png", "jpg", "jpeg", "gif", "ico", "pdf", "exe", "dll", "so",
            "dylib", "bin", "o", "a", "woff", "woff2", "ttf"
        )
        private val instance = FileTypeManager()

        @JvmStatic
        fun getInstance(): FileTypeManager = instance
    }
}
