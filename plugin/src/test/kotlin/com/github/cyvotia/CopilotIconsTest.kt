package com.github.cyvotia

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CopilotIconsTest {
    /** Loads CopilotIcons and its nested classes anew, so they pick their icons in the UI mode set now. */
    private class FreshIconsLoader(parent: ClassLoader) : ClassLoader(parent) {
        override fun loadClass(name: String, resolve: Boolean): Class<*> =
            if (!name.startsWith(CopilotIcons::class.java.name)) super.loadClass(name, resolve)
            else synchronized(getClassLoadingLock(name)) {
                findLoadedClass(name) ?: parent.getResourceAsStream(name.replace('.', '/') + ".class")!!.readBytes()
                    .let { defineClass(name, it, 0, it.size) }
            }
    }

    /** The path of each icon that CopilotIcons and CopilotEdits load from a file, as [loader] loads them. */
    private fun iconPaths(loader: ClassLoader) = listOf(CopilotIcons::class.java, CopilotIcons.CopilotEdits::class.java)
        .flatMap { Class.forName(it.name, true, loader).fields.toList() }
        .map { it.get(null).toString() }
        .filter { it.startsWith("/") }

    @Test
    fun `icons come from the new-ui folder unless the new UI is turned off, then from old-ui, and each file ships`() {
        val newUi = iconPaths(javaClass.classLoader)
        System.setProperty("ide.experimental.ui", "false")
        val oldUi = try { iconPaths(FreshIconsLoader(javaClass.classLoader)) } finally { System.clearProperty("ide.experimental.ui") }

        assertTrue("/icons/new-ui/copy.svg" in newUi, newUi.toString())
        assertEquals(newUi.map { it.replace("/new-ui/", "/old-ui/") }, oldUi)
        (newUi + oldUi).forEach { assertNotNull(javaClass.getResource(it), it) }
    }
}
