// Stand-in for the host IDE's LightweightWindowEvent: the popup an event is about.
package com.intellij.openapi.ui.popup

class LightweightWindowEvent(val popup: JBPopup)
