/*
 * Checks the completion context providers on a small three-file Java project. JavaContextProvider
 * is queried directly for a file's context: a Java version trait plus snippets of the project
 * files the file imports or uses from its own package. Other tests go through
 * CopilotAgentProcessService and poll inline completions until the server draws on that context.
 * This happens once a status check has delivered the flags, or after an update channel has been
 * fed by hand.
 */
package com.github.cyvotia.completion.context.provider

import com.github.cyvotia.completion.context.provider.command.ContextUpdateRequest
import com.github.cyvotia.completion.context.provider.java.JavaContextProvider
import com.github.cyvotia.edit.awaitTrue
import com.github.cyvotia.inline.openProject
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.github.cyvotia.lang.agent.PaidLanguageServer
import com.github.cyvotia.lang.agent.commands.InlineCompletionCommand
import com.github.cyvotia.lang.agent.lsp.Position
import com.github.cyvotia.status.CheckStatusCommand
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.TimeUnit.SECONDS

@ExtendWith(PaidLanguageServer::class)
class ContextProviderTest {
    @TempDir
    lateinit var dir: File

    /**
     * computeTotalAmount is the name the first test expects to be completed from 'Helper.comp' in
     * Main.
     */
    private val helper = "package a;\npublic class Helper {\n    public static int computeTotalAmount() { return 1; }\n}\n"
    private val sibling = "package b;\npublic class Sibling {\n    int siblingValue;\n}\n"
    /**
     * Main imports Helper and java.util.List, and uses Sibling from its own package without an
     * import; the context test expects Helper and Sibling only.
     */
    private val main = "package b;\nimport a.Helper;\nimport java.util.List;\npublic class Main {\n    Sibling s;\n    int x = Helper.comp;\n}\n"

    private fun uri(path: String) = LocalFileSystem.getInstance().findFileByPath("${dir.path}/$path")!!.url

    /**
     * Requests inline completions with the caret just after the first occurrence of caret in text,
     * and returns each item's insert text, trimmed.
     */
    private fun completions(uri: String, text: String, caret: String): List<String> {
        val offset = text.indexOf(caret) + caret.length
        // The zero-based line is the count of newlines before offset: 5 for 'Helper.comp' in main.
        val line = text.substring(0, offset).count { it == '\n' }
        // The column counts the characters after the last newline before offset: 4 spaces plus
        // 'int x = Helper.comp' give 23. With no newline, lastIndexOf gives -1 and the column
        // equals offset.
        val character = offset - text.lastIndexOf('\n', offset - 1) - 1
        val command = InlineCompletionCommand(InlineCompletionCommand.TextDocument(uri, text), Position(line, character), InlineCompletionCommand.Context(1))
        return CopilotAgentProcessService.getInstance().executeCommand(command).get(30, SECONDS).items.map { it.insertText.trim() }
    }

    @Test
    fun `once the flag turns the Java provider on, the server completes names from the files the file imports`() {
        openProject(dir, "src/a/Helper.java" to helper, "src/b/Sibling.java" to sibling, "src/b/Main.java" to main)
        ContextProvider.register(JavaContextProvider)
        CopilotAgentProcessService.getInstance().executeCommand(CheckStatusCommand()).get(30, SECONDS) // the flags follow
        val mainUri = uri("src/b/Main.java")
        // The provider is registered once the flags arrive.
        awaitTrue { completions(mainUri, main, "Helper.comp") == listOf("int x = Helper.computeTotalAmount;") }
    }

    @Test
    fun `the Java context of a file is its version and the project files it imports or uses from its package`() {
        openProject(dir, "src/a/Helper.java" to helper, "src/b/Sibling.java" to sibling, "src/b/Main.java" to main)
        JavaContextProvider.init(com.github.cyvotia.util.CoroutineScope("test"))
        val file = LocalFileSystem.getInstance().findFileByPath("${dir.path}/src/b/Main.java")!!
        // The cast fails the test on any result other than Success.
        val items = (JavaContextProvider.contextForFile(file) as FileContextResult.Success).context

        assertEquals("Java Version", (items.first() as Trait).name)
        // The rest is compared as a set, each snippet being its file's url and full text.
        assertEquals(
            setOf(CodeSnippet(uri("src/a/Helper.java"), helper), CodeSnippet(uri("src/b/Sibling.java"), sibling)),
            items.drop(1).toSet(),
        )
    }

    @Test
    fun `updates of a context still computing reach the server, which completes from them`() {
        openProject(dir, "src/b/Main.java" to main)
        ContextProvider.register(JavaContextProvider)
        CopilotAgentProcessService.getInstance().executeCommand(CheckStatusCommand()).get(30, SECONDS) // the flags follow
        val key = ContextUpdateKey(JavaContextProvider.id, uri("src/b/Main.java"))
        // Unlimited capacity lets trySend succeed with no receiver yet.
        val updates = Channel<List<ContextItem>>(Channel.UNLIMITED)
        ContextProvider.contextUpdates[key] = updates
        updates.trySend(listOf(CodeSnippet("file:///x/Other.java", "class Other { int zebraStripes; }")))
        // Closing after one item makes the stream finite, so handleContextUpdate can return; its
        // key must then be gone from contextUpdates.
        updates.close()
        runBlocking { handleContextUpdate(updates, ContextUpdateRequest(key.providerId, ContextUpdateRequest.TextDocument(key.uri)), key) }
        assertFalse(ContextProvider.contextUpdates.containsKey(key))

        val text = "class Main { int z = zeb; }"
        awaitTrue { completions(key.uri, text, "zeb") == listOf("class Main { int z = zebraStripes; }") }
    }
}
