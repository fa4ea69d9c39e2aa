/*
 * Renders a user's edit message on a solid background in the user-message colour, and makes it
 * take keyboard focus when clicked.
 */
package com.github.cyvotia.edit.message

import com.github.cyvotia.edit.conversation.ConversationService
import com.github.cyvotia.style.Style
import com.intellij.openapi.project.Project
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

class UserEditMessageComponent(editMessage: EditMessage, conversationService: ConversationService, project: Project) :
    EditMessageComponent(editMessage, conversationService, project) {


    /**
     * The clicked component requests focus, which can succeed only because init marks this panel
     * focusable.
     */
    private val mouseListener = object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent?) {
            e?.component?.requestFocusInWindow()
        }
    }

    init {
        this.isOpaque = true
        this.background = Style.Colors.Message.UserMessageBackground
        this.isFocusable = true
        this.addMouseListener(mouseListener)
    }

    /**
     * Fills the whole rectangle with the same colour set as background in init, and does not call
     * the superclass painting.
     */
    override fun paintComponent(g: Graphics) {
        val g2 = g.create() as Graphics2D

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g2.color = Style.Colors.Message.UserMessageBackground
        g2.fillRect(0, 0, width, height)
        g2.dispose()
    }
}
