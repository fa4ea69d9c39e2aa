package com.github.cyvotia.chat.utils

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * The current moment.
 */
val Instant.Companion.now: Instant
    get() = Clock.System.now()
