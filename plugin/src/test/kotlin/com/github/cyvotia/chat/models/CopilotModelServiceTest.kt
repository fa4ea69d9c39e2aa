package com.github.cyvotia.chat.models

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class CopilotModelServiceTest {
    private val service = CopilotModelService()

    @Test
    fun `models are offered per scope, as the language server lists them`() {
        assertEquals(listOf("gpt-4o", "stand-in-preview"), getCopilotModelsByScope(service, "edit-panel").map { it.id })
        assertEquals(listOf("gpt-4o"), service.getCopilotModelsByScope("inline").map { it.id })
    }

    @Test
    fun `a chat model is found by its family`() {
        assertEquals("Stand-in Preview", service.getChatCopilotModelByModelFamily("stand-in-preview")?.modelName)
        assertNull(service.getChatCopilotModelByModelFamily("no-such-family"))
    }
}
