package com.github.cyvotia.chat.renderer.steps.html

import org.jsoup.Jsoup
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AnswerHtmlStepsTest {
    private fun sanitize(html: String): String {
        val document = Jsoup.parseBodyFragment(html)
        listOf(EscapeDisallowedTagsTransformerStep(), StripHtmlAttributesTransformerStep()).forEach { it.transform(document) }
        return document.body().html()
    }

    @Test
    fun `disallowed tags are shown as text, web images stay, other images and attributes go`() {
        assertEquals(
            "<p>&lt;span style=\"color:red\"&gt;hi&lt;/span&gt;</p>",
            sanitize("<p><span style=\"color:red\">hi</span></p>"),
        )
        assertEquals(
            "<p><img src=\"https://example.com/a.png\" alt=\"a\"></p>",
            sanitize("<p class=\"x\"><img src=\"https://example.com/a.png\" alt=\"a\" onerror=\"x()\"></p>"),
        )
        assertEquals(
            "&lt;img src=\"file:///etc/passwd\"&gt;&lt;/img&gt;",
            sanitize("<img src=\"file:///etc/passwd\">"),
        )
        assertEquals("<a href=\"https://example.com\">link</a>", sanitize("<a href=\"https://example.com\" target=\"_blank\">link</a>"))
    }
}
