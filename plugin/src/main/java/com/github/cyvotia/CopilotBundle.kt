package com.github.cyvotia

import java.text.MessageFormat
import java.util.ResourceBundle

/**
 * The texts of messages/CopilotBundle.properties; [params] fill the {0}, {1}... placeholders.
 */
object CopilotBundle {
    private val bundle = ResourceBundle.getBundle("messages.CopilotBundle")

    fun get(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
