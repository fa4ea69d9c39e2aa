/*
 * Feeds raw HTML written in answer Markdown through the Markdown-to-HTML conversion and compares
 * the exact output strings.
 */
package com.github.cyvotia.chat.renderer.steps.html

import com.github.cyvotia.chat.renderer.ChatMarkdownTransformer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AnswerHtmlStepsTest {
    @Test
    fun `an answer's disallowed tags show as text, web images stay, other images and attributes go`() {
        // Disallowed tags are escaped into visible text rather than dropped.
        assertEquals("<p>&lt;span style=\"color:red\"&gt;hi&lt;/span&gt; &lt;u&gt;x&lt;/u&gt;</p>", ChatMarkdownTransformer.toHtml("<span style=\"color:red\">hi</span> <u>x</u>"))
        // A web image is kept without its event attribute, while an image with a file address
        // becomes escaped text.
        assertEquals(
            "<p><img src=\"https://example.com/a.png\" alt=\"a\"> &lt;img src=\"file:///etc/passwd\"&gt;&lt;/img&gt;</p>",
            ChatMarkdownTransformer.toHtml("<img src=\"https://example.com/a.png\" alt=\"a\" onerror=\"x()\"> <img src=\"file:///etc/passwd\">"),
        )
        // A link keeps its target but loses its title.
        assertEquals("<p><a href=\"https://example.com\">link</a></p>", ChatMarkdownTransformer.toHtml("[link](https://example.com \"title\")"))
        // Alone, a script block is escaped with no paragraph around it; inside text, it is escaped
        // within the paragraph.
        assertEquals("&lt;script&gt;if (a &lt; b) go();&lt;/script&gt;", ChatMarkdownTransformer.toHtml("<script>if (a < b) go();</script>"))
        assertEquals("<p>Run &lt;script&gt;if (a &lt; b) go();&lt;/script&gt;</p>", ChatMarkdownTransformer.toHtml("Run <script>if (a < b) go();</script>"))
    }
}
