package com.github.cyvotia.chat.message

import com.github.cyvotia.chat.input.UserMessageListener
import com.github.cyvotia.chat.session.component.ChatSessionTransitionalComponent
import com.github.cyvotia.chat.window.await
import com.github.cyvotia.chat.window.find
import com.github.cyvotia.chat.window.openChatToolWindow
import com.github.cyvotia.lang.agent.PaidLanguageServer
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.junit.jupiter.api.io.TempDir
import java.awt.EventQueue
import java.io.File
import javax.swing.JButton

@ExtendWith(PaidLanguageServer::class)
class ModelPolicyNotificationComponentTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `Enable hides the notice of a question asked with a model not enabled, and the question is answered with it`() {
        val window = openChatToolWindow(dir)
        window.await { it.contentManager.contents.firstOrNull()?.component is ChatSessionTransitionalComponent }
        val chat = window.contentManager.contents[0].component as ChatSessionTransitionalComponent
        UserMessageListener.onUserMessage("What is in this project?", chat.chatSessionComponent.controller.session, null, null, null, "stand-in-preview")
        window.await { chat.find<CopilotMessageComponent>().size == 1 }
        val refused = chat.find<CopilotMessageComponent>().single()

        lateinit var notice: ModelPolicyNotificationComponent
        EventQueue.invokeAndWait {
            notice = ModelPolicyNotificationComponent(refused, "stand-in-preview").also(refused.messageContentPanel::add)
            notice.find<JButton>().single { it.text == "Enable" }.doClick()
        }

        assertFalse(notice.isVisible)
        window.await {
            chat.find<CopilotMessageComponent>().singleOrNull()?.chatMessage?.let { it.model == "stand-in-preview" && it.content.startsWith("You asked: What is in this project?") } == true
        }
    }
}
