package com.github.cyvotia.settings.language

/**
 * Completions per language id: a language that is not listed is enabled.
 */
class LanguageAllowList @JvmOverloads constructor(
    val readOnly: Boolean = false,
    allowList: Map<String, Boolean> = emptyMap(),
) {
    private val allowList = allowList.toMutableMap()

    fun asMap(): Map<String, Boolean> = allowList.toMap()

    fun isEnabled(languageId: String): Boolean = allowList[languageId] ?: true

    fun enableLanguage(id: String): LanguageAllowList = LanguageAllowList(readOnly, allowList + (id to true))

    fun disableLanguage(id: String): LanguageAllowList = LanguageAllowList(readOnly, allowList + (id to false))

    /**
     * Takes the entries of [other] in place of its own.
     */
    fun updateLanguages(other: LanguageAllowList) {
        allowList.clear()
        allowList.putAll(other.allowList)
    }

    /** Equal lists have the same entries and the same read-only flag, as the settings state compares them. */
    override fun equals(other: Any?): Boolean = other is LanguageAllowList && readOnly == other.readOnly && allowList == other.allowList

    override fun hashCode(): Int = allowList.hashCode()
}
