package com.github.cyvotia.chat.message

/**
 * A message view that receives its text in chunks while the answer comes in.
 */
interface UpdatableComponent {
    fun updateContent(content: String)

    fun noMoreUpdates()
}
