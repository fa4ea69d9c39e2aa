/*
 * Callback for a user's message, with its edit session and nullable model name.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.edit.session.EditSession

interface MessageListener {
	fun onUserMessage(
        content: String,
        editSession: EditSession,
        model: String?
    )
}
