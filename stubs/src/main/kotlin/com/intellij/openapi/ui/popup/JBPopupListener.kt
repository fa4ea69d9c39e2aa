// Stand-in for the host IDE's JBPopupListener: told when a popup closes.
package com.intellij.openapi.ui.popup

interface JBPopupListener {
    fun onClosed(event: LightweightWindowEvent) {}
}
