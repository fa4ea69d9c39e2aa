package com.github.cyvotia.chat.input

/**
 * A popup of choices over the chat input that takes the arrow keys and Enter while it shows.
 */
interface PopupController<T> {
    val isPopupEnabled: Boolean

    fun highlightPrevious()

    fun highlightNext()

    fun select(item: T? = null)

    fun close()
}
