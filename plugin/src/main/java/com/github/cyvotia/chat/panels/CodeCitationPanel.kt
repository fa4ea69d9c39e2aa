/*
 * Shows a horizontal row with a count of the "ip_code_citations" annotations and a link that opens
 * their details as an in-memory markdown document. The init block filters the annotations, hides
 * the panel when none match, sets layout and spacing, and then builds the label and link. The
 * markdown is built only when the link is clicked, from each citation's license, URL and snippet.
 */
package com.github.cyvotia.chat.panels

import com.github.cyvotia.chat.conversation.agent.rpc.ChatAnnotation
import com.github.cyvotia.onboarding.KeyboardAccessibleLink
import com.github.cyvotia.style.Style
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.testFramework.LightVirtualFile
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel

class CodeCitationPanel(
    project: Project,
    annotations: List<ChatAnnotation>,
) : JPanel() {

    init {
        val codeCitations = annotations.filter { it.type == "ip_code_citations" }
        // The panel is hidden when nothing matches, but its label and link are still built, so the
        // hidden text would read "0 license types".
        if (codeCitations.isEmpty()) isVisible = false
        layout = BoxLayout(this, BoxLayout.X_AXIS) // Use BoxLayout for horizontal alignment
        border = BorderFactory.createEmptyBorder(16, 8, 0, 0)
        isOpaque = false
        addContent(project, codeCitations)
    }

    private fun addContent(project: Project, codeCitations: List<ChatAnnotation>) {
        val textContent = when {
            // Only exactly one citation takes the singular; for example, three give "Similar code
            // found with 3 license types - ", and zero also falls to the plural branch.
            codeCitations.size == 1 -> "Similar code found with 1 license type - "
            else -> "Similar code found with ${codeCitations.size} license types - "
        }
        val textLabel = JLabel(textContent).apply {
            foreground = Style.Colors.SECONDARY_TEXT
        }

        // Each citation becomes a "## License:" heading, with NOASSERTION shown as unknown, then
        // its URL and its snippet in a fenced block, and the entries are joined by newlines. Null
        // fields print as "null".
        val hyperlinkLabel = KeyboardAccessibleLink("<html><a href='#'>view matches</a></html>") {
            openTemporaryFile(
                project,
                "# Code Citations\n\n" + codeCitations.joinToString("\n") {
                    """## License: ${if (it.citations?.license == "NOASSERTION") "unknown" else it.citations?.license}
${it.citations?.url}

```
${it.citations?.snippet}
```
"""
                },
            )
        }

        // Add components to the panel
        add(textLabel)
        add(hyperlinkLabel)
    }

    private fun openTemporaryFile(project: Project, content: String) {
        // Each click creates a new in-memory file named citations.md, and passing true asks the
        // editor to take focus.
        val virtualFile = LightVirtualFile("citations.md", content)
        FileEditorManager.getInstance(project).openFile(virtualFile, true)
    }
}
