package com.github.cyvotia.platform.utils

import org.jetbrains.concurrency.Promise

/**
 * Whether the promise has been rejected.
 */
val Promise<*>.isRejected: Boolean
    get() = getState() == Promise.State.REJECTED

/**
 * Whether the promise has been fulfilled.
 */
fun Promise<*>.isSuccess(): Boolean = getState() == Promise.State.SUCCEEDED
