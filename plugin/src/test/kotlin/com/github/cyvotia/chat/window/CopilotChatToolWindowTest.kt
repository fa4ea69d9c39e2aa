/*
 * Opens a chat window without the paid server extension and waits until both tabs show a label
 * whose text is the unauthorized message from the bundle, wrapped as centered HTML.
 */
package com.github.cyvotia.chat.window

import com.github.cyvotia.CopilotBundle
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.JLabel

class CopilotChatToolWindowTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `a signed-in user who has not paid sees the unauthorized notice in both tabs`() {
        val unauthorized = "<html><center>${CopilotBundle.get("copilot.chat.auth.unauthorized")}</center></html>"
        openChatToolWindow(dir).await { window ->
            window.contentManager.contents.size == 2 && window.contentManager.contents.all { c -> c.component.find<JLabel>().any { it.text == unauthorized } }
        }
    }
}
