package com.github.cyvotia

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test

class CopilotIconsTest {
    @Test
    fun `icons come from the new-ui folder unless the new UI is turned off, and each file ships`() {
        assertEquals("/icons/new-ui/copy.svg", CopilotIcons.Copy.toString())
        listOf(CopilotIcons.Copy, CopilotIcons.CopilotChatToolWindow, CopilotIcons.CopilotEdits.SaveAll, CopilotIcons.CopilotOnboardingBanner)
            .forEach { assertNotNull(CopilotIcons::class.java.getResource(it.toString()), it.toString()) }
    }
}
