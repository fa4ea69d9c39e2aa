// Stand-in for the IntelliJ Platform's BrowserUtil: opens a link in the desktop's browser, when there is one.
package com.intellij.ide

import com.intellij.openapi.diagnostic.Logger
import java.awt.Desktop
import java.net.URI
import java.net.URL

object BrowserUtil {
    private val LOG = Logger.getInstance(BrowserUtil::class.java)

    @JvmStatic
    fun browse(uri: URI) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            runCatching { Desktop.getDesktop().browse(uri) }.onFailure { LOG.warn("Cannot open $uri", it) }
        } else LOG.info("No browser to open $uri")
    }

    @JvmStatic
    fun browse(url: String) = browse(URI(url))

    @JvmStatic
    fun browse(url: URL) = browse(url.toURI())

    @JvmStatic
    fun open(url: String) = browse(url)
}
