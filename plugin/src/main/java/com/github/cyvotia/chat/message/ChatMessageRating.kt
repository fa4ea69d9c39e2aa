/*
 * The three ratings an answer can carry, each with an integer value.
 */
package com.github.cyvotia.chat.message

enum class ChatMessageRating(val value: Int) {
    UNRATED(0),
    LIKED(1),
    DISLIKED(-1),
}
