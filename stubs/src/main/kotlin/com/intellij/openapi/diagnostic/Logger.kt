// Stand-in for the IntelliJ Platform's Logger: writes through java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

/**
 * Writes through java.util.logging only. error just logs at SEVERE, where the platform reports an
 * IDE error. getInstance(Class) uses the bare class name, without the platform's "#" prefix.
 */
abstract class Logger {
    abstract fun trace(message: String)
    abstract fun debug(message: String)
    abstract fun info(message: String)
    abstract fun warn(message: String, t: Throwable?)
    abstract fun error(message: String, t: Throwable?)
    abstract val isDebugEnabled: Boolean

    fun warn(message: String) = warn(message, null)
    fun error(message: String) = error(message, null)

    private class JulLogger(category: String) : Logger() {
        private val log = java.util.logging.Logger.getLogger(category)
        override fun trace(message: String) = log.log(Level.FINEST, message)
        override fun debug(message: String) = log.log(Level.FINE, message)
        override fun info(message: String) = log.log(Level.INFO, message)
        override fun warn(message: String, t: Throwable?) = log.log(Level.WARNING, message, t)
        override fun error(message: String, t: Throwable?) = log.log(Level.SEVERE, message, t)
        override val isDebugEnabled: Boolean get() = log.isLoggable(Level.FINE)
    }

    companion object {
        @JvmStatic
        fun getInstance(category: String): Logger = JulLogger(category)

        @JvmStatic
        fun getInstance(cls: Class<*>): Logger = JulLogger(cls.name)
    }
}
