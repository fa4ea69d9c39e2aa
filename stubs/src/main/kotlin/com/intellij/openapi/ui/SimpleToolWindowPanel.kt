// Stand-in for the host IDE's SimpleToolWindowPanel: a BorderLayout panel that tool windows fill.
package com.intellij.openapi.ui

import java.awt.BorderLayout
import javax.swing.JPanel

open class SimpleToolWindowPanel(val vertical: Boolean) : JPanel(BorderLayout())
