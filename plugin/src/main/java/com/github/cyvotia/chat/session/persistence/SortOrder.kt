/*
 * Direction for listing stored sessions, with a Boolean form for query APIs.
 */
package com.github.cyvotia.chat.session.persistence

enum class SortOrder {
    ASCENDING,
    DESCENDING,
}

val SortOrder.isAscending: Boolean
    get() = this == SortOrder.ASCENDING
