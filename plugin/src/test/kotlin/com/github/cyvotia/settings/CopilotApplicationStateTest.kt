/*
 * Checks that languages kept under the older disabledLanguages option are carried into the
 * language allow list. Each test writes a cyvotia.xml under a fresh config path, then loads
 * CopilotApplicationSettings from a new ServiceContainer so that file is read. It then works on
 * the state that load gives.
 */
package com.github.cyvotia.settings

import com.github.cyvotia.settings.language.LanguageAllowList
import com.intellij.lang.Language
import com.intellij.openapi.components.ServiceContainer
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class CopilotApplicationStateTest {
    @TempDir
    lateinit var dir: File

    /** The state read at start from older settings, which kept the languages with completions off in "disabledLanguages". */
    private fun stateWithLegacyDisabled(vararg ids: String): CopilotApplicationState {
        // The config path is set before the container is built, so the service reads this test's
        // folder.
        System.setProperty("idea.config.path", dir.path)
        val items = ids.joinToString("") { "<item value=\"$it\"/>" }
        File(dir, "options").apply { mkdirs() }.resolve("cyvotia.xml")
            .writeText("<application><component name=\"CopilotApplicationSettings\"><option name=\"disabledLanguages\">$items</option></component></application>")
        return ServiceContainer(null).get(CopilotApplicationSettings::class.java).getState()
    }

    @Test
    fun `legacy disabled languages move into the allow list as disabled, overriding an enabled entry`() {
        val state = stateWithLegacyDisabled("kotlin")
        // Kotlin is set enabled after loading, yet the legacy entry still wins for it.
        state.setLanguageAllowList(LanguageAllowList(false, mapOf("kotlin" to true, "java" to true)))

        val allowList = state.getLanguageAllowList()

        assertFalse(allowList.isEnabled("kotlin"))
        assertTrue(allowList.isEnabled("java"))
        // Python is in neither list and the allow list's first argument is false, yet it counts as
        // enabled.
        assertTrue(allowList.isEnabled("python"))
        // Reading the list a second time keeps kotlin disabled.
        assertFalse(state.getLanguageAllowList().isEnabled("kotlin"))
    }

    @Test
    fun `enabling a legacy disabled language migrates it first, so the change stays`() {
        val state = stateWithLegacyDisabled("kotlin", "go")

        state.enableLanguage(Language("kotlin"))

        assertTrue(state.isEnabled(Language("kotlin")))
        // Go stays disabled, so the other legacy entries are migrated too, not dropped when one
        // language is enabled.
        assertFalse(state.isEnabled(Language("go")))
    }
}
