package com.github.cyvotia.ui.popup

import com.intellij.openapi.ui.popup.JBPopup
import javax.swing.JComponent

/**
 * Shows the popup right above the component, as wide as it.
 */
fun JBPopup.showAbove(component: JComponent) = showAbove(component)
