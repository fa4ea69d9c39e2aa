package com.github.cyvotia.settings

import com.github.cyvotia.settings.language.LanguageAllowList
import com.intellij.lang.Language
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CopilotApplicationStateTest {
    /** A state as loaded from older settings, which kept the languages with completions off in "disabledLanguages". */
    private fun stateWithLegacyDisabled(vararg ids: String) = CopilotApplicationState().apply {
        @Suppress("UNCHECKED_CAST")
        val legacy = CopilotApplicationState::class.java.getDeclaredField("disabledLanguageIds")
            .apply { isAccessible = true }.get(this) as MutableSet<String>
        legacy += ids
    }

    @Test
    fun `legacy disabled languages move into the allow list as disabled, overriding an enabled entry`() {
        val state = stateWithLegacyDisabled("kotlin")
        state.setLanguageAllowList(LanguageAllowList(false, mapOf("kotlin" to true, "java" to true)))

        val allowList = state.getLanguageAllowList()

        assertFalse(allowList.isEnabled("kotlin"))
        assertTrue(allowList.isEnabled("java"))
        assertTrue(allowList.isEnabled("python"))
        assertFalse(state.getLanguageAllowList().isEnabled("kotlin"))
    }

    @Test
    fun `enabling a legacy disabled language migrates it first, so the change stays`() {
        val state = stateWithLegacyDisabled("kotlin", "go")

        state.enableLanguage(Language("kotlin"))

        assertTrue(state.isEnabled(Language("kotlin")))
        assertFalse(state.isEnabled(Language("go")))
    }
}
