/*
 * Declares levelled logging calls, where warn takes a message, a throwable or both, and error
 * always takes both.
 */
package com.github.cyvotia.platform.utils.observability

/**
 * The plugin's logging interface.
 */
interface Logger {
    fun trace(message: String)

    fun debug(message: String)

    fun info(message: String)

    fun warn(message: String)

    fun warn(message: String, t: Throwable)

    fun warn(t: Throwable)

    fun error(message: String, t: Throwable)
}
