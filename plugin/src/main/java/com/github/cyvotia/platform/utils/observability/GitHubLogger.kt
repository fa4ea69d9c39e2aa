/*
 * Maps each Logger level onto a java.util.logging level: trace to FINER, debug to FINE, info to
 * INFO, warn to WARNING and error to SEVERE.
 */
package com.github.cyvotia.platform.utils.observability

import java.util.logging.Level

/**
 * A [Logger] that writes through java.util.logging under the name of [clazz].
 */
class GitHubLogger(clazz: Class<*>) : Logger {
    private val log = java.util.logging.Logger.getLogger(clazz.name)

    override fun trace(message: String) = log.finer(message)

    override fun debug(message: String) = log.fine(message)

    override fun info(message: String) = log.info(message)

    override fun warn(message: String) = log.warning(message)

    override fun warn(message: String, t: Throwable) = log.log(Level.WARNING, message, t)

    /**
     * The record's message is t.message, which is null for a throwable made without a message; the
     * throwable itself is still attached.
     */
    override fun warn(t: Throwable) = log.log(Level.WARNING, t.message, t)

    override fun error(message: String, t: Throwable) = log.log(Level.SEVERE, message, t)
}
