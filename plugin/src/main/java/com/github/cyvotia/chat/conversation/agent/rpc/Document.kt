package com.github.cyvotia.chat.conversation.agent.rpc

import com.github.cyvotia.lang.agent.lsp.Range
import com.github.cyvotia.platform.utils.currentEditor
import com.github.cyvotia.platform.utils.getUri
import com.github.cyvotia.platform.utils.position
import com.github.cyvotia.platform.utils.project
import com.github.cyvotia.platform.utils.selectionOrCaretLine
import com.google.gson.annotations.SerializedName

/**
 * The file open in the editor when a request is sent, with the code the request is about there.
 */
data class Document(
    @SerializedName("uri")
    val uri: String,
) {
    @Transient
    private val editor = project.currentEditor?.takeIf { it.file?.getUri() == uri }

    @Transient
    private val offsets = editor?.selectionOrCaretLine()

    /** The selection in the file's editor, or its caret's line; null without an editor on the file. */
    @SerializedName("selection")
    val selection: Range? = offsets?.let { (start, end) -> Range(editor!!.position(start), editor.position(end)) }

    /** The code of [selection]. */
    @SerializedName("code")
    val code: String? = offsets?.let { (start, end) -> editor!!.document.text.substring(start, end) }
}
