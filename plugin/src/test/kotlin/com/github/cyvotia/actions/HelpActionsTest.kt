/*
 * Checks that the documentation and feedback actions each open their own link. browserLog listens
 * to the java.util.logging logger named after BrowserUtil while the action runs, and the test
 * looks for the action's URL constant among the messages.
 */
package com.github.cyvotia.actions

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

class HelpActionsTest {
    /** The messages the browser stand-in logs while [action] runs; without a browser it names the link it was given. */
    private fun browserLog(action: AnAction): List<String> {
        val messages = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { messages += record.message }
            override fun flush() {}
            override fun close() {}
        }
        val logger = Logger.getLogger(BrowserUtil::class.java.name)
        logger.addHandler(handler)
        try {
            // An empty data context is enough here, because the actions are given no editor or
            // project.
            action.actionPerformed(AnActionEvent.createFromDataContext("test", null, SimpleDataContext(emptyMap())))
        } finally {
            // The handler is removed in finally, so records from later tests never reach this
            // list, even when the action throws.
            logger.removeHandler(handler)
        }
        return messages
    }

    @Test
    fun `the documentation and feedback actions open their pages`() {
        assertTrue(browserLog(CopilotDocumentationAction()).any { CopilotDocumentationAction.DOCUMENTATION_URL in it })
        assertTrue(browserLog(CopilotFeedbackAction()).any { CopilotFeedbackAction.FEEDBACK_URL in it })
    }
}
