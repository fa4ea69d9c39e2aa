/*
 * Events are only logged at debug level; getInstance returns the application-level service.
 */
package com.github.cyvotia.telemetry

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger

/**
 * Nothing leaves the machine: an event is written to the log.
 */
class TelemetryService {
    fun track(event: String, properties: Map<String, String>) {
        // The properties map is printed through its toString and shows only when debug logging is
        // on.
        LOG.debug("Telemetry event $event: $properties")
    }

    companion object {
        private val LOG = Logger.getInstance(TelemetryService::class.java)

        @JvmStatic
        fun getInstance(): TelemetryService = ApplicationManager.getApplication().getService(TelemetryService::class.java)
    }
}
