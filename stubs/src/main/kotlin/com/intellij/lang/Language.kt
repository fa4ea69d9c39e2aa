// Stand-in for the host IDE's Language: a programming language known by its id; each one made is registered. The
// languages of the host's file types (see FileTypeManager) are there from the start.
package com.intellij.lang

open class Language(private val id: String) {
    init {
        registered += this
    }

    fun getID(): String = id
    override fun toString() = "Language: $id"

    companion object {
        private val registered = java.util.concurrent.CopyOnWriteArraySet<Language>()

        init {
            listOf("JAVA", "kotlin", "Markdown", "TEXT").forEach(::Language)
        }

        /** Every language made so far. */
        @JvmStatic
        fun getRegisteredLanguages(): Collection<Language> = registered

        @JvmStatic
        fun findLanguageByID(id: String?): Language? = registered.firstOrNull { it.id == id }
    }
}
