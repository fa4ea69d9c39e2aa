/*
 * Tests the inline completion provider against the language server brought in by
 * PaidLanguageServer. ghostText opens a one-file project and asks for a suggestion just after a
 * marker string. It flattens the first variant into pairs of element class name and text, so a
 * test sees both the shown text and how it is split. Tests that change the shared application
 * settings put them back in finally.
 */
package com.github.cyvotia.inline

import com.github.cyvotia.lang.agent.PaidLanguageServer
import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionGrayTextElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionSkipTextElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionTextElement
import com.intellij.lang.Language
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.junit.jupiter.api.io.TempDir
import java.awt.Color
import java.io.File

@ExtendWith(PaidLanguageServer::class)
class CopilotInlineCompletionProviderTest {
    @TempDir
    lateinit var dir: File

    private fun ghostText(text: String, caret: String): List<Pair<String, String>> {
        val editor = openEditor(openProject(dir, "Main.txt" to text), "Main.txt")
        // The offset lies just past the marker: in "int counter = 0;\nif (cou)" the marker "(cou"
        // starts at 20, so the offset is 24, between "cou" and ")".
        val request = InlineCompletionRequest(InlineCompletionEvent.DocumentChange(editor), editor, text.indexOf(caret) + caret.length)
        return runBlocking {
            val variants = CopilotInlineCompletionProvider().getSuggestion(request).getVariants()
            // runBlocking is used because getSuggestion suspends and the elements are a flow
            // collected with toList.
            variants.first().elements.toList().map { it.javaClass.simpleName to it.text }
        }
    }

    @Test
    fun `typing shows the proposal's rest as grey text, stepping over the text after the caret`() {
        // The rest of "counter" is grey text, and the ")" already in the document becomes a skip
        // element instead of being inserted again.
        val elements = ghostText("int counter = 0;\nif (cou)", "(cou")
        assertEquals(
            listOf(InlineCompletionGrayTextElement::class.java.simpleName to "nter", InlineCompletionSkipTextElement::class.java.simpleName to ")"),
            elements,
        )
    }

    @Test
    fun `the lines after the first are shown below it`() {
        val elements = ghostText("class A {", "{")
        // All lines after the first stay in one grey element that starts with the newline.
        assertEquals(listOf(InlineCompletionGrayTextElement::class.java.simpleName to "\n    \n}"), elements)
    }

    @Test
    fun `a custom colour draws the grey text in it`() {
        val editor = openEditor(openProject(dir, "Main.txt" to "int counter;\ncou"), "Main.txt")
        val settings = com.github.cyvotia.settings.CopilotApplicationSettings.settings()
        settings.inlayTextColor = Color.RED
        try {
            // A direct call at the end of the document, right after "cou".
            val request = InlineCompletionRequest(InlineCompletionEvent.DirectCall(editor), editor, editor.document.textLength)
            val element = runBlocking { CopilotInlineCompletionProvider().getSuggestion(request).getVariants().first().elements.toList() }.single()
            assertEquals(Color.RED, (element as InlineCompletionTextElement).getAttributes(editor).foregroundColor)
            // With a custom colour the element is still a text element, but not the grey kind.
            assertTrue(element !is InlineCompletionGrayTextElement)
        } finally {
            settings.inlayTextColor = null
        }
    }

    @Test
    fun `typing asks for proposals only while completions are enabled`() {
        val editor = openEditor(openProject(dir, "Main.txt" to "x"), "Main.txt")
        val settings = com.github.cyvotia.settings.CopilotApplicationSettings.settings()
        settings.enableCompletions = false
        try {
            val provider = CopilotInlineCompletionProvider()
            // Typing events are refused while completions are off, but a direct call is still
            // accepted.
            assertTrue(!provider.isEnabled(InlineCompletionEvent.DocumentChange(editor)))
            assertTrue(provider.isEnabled(InlineCompletionEvent.DirectCall(editor)))
        } finally {
            settings.enableCompletions = true
        }
    }

    @Test
    fun `a language switched off in the settings gets no proposals, the others keep them`() {
        val project = openProject(dir, "A.java" to "x", "B.kt" to "x")
        val settings = com.github.cyvotia.settings.CopilotApplicationSettings.settings()
        val java = Language.findLanguageByID("JAVA")!!
        // Disabling Java must not affect the Kotlin file opened in the same project.
        settings.disableLanguage(java)
        try {
            val provider = CopilotInlineCompletionProvider()
            assertFalse(provider.isEnabled(InlineCompletionEvent.DirectCall(openEditor(project, "A.java"))))
            assertTrue(provider.isEnabled(InlineCompletionEvent.DirectCall(openEditor(project, "B.kt"))))
        } finally {
            settings.enableLanguage(java)
        }
    }
}
