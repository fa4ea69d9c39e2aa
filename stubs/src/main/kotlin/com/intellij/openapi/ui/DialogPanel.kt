// Stand-in for the host IDE's DialogPanel: the JPanel a UI DSL panel builds.
package com.intellij.openapi.ui

import java.awt.BorderLayout
import java.awt.LayoutManager
import javax.swing.JPanel

open class DialogPanel(layout: LayoutManager = BorderLayout()) : JPanel(layout)
