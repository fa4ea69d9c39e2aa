// Stand-in for the host IDE's JBTextArea: a plain JTextArea.
package com.intellij.ui.components

import javax.swing.JTextArea

open class JBTextArea : JTextArea()
