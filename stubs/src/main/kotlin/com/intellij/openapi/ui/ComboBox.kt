// Stand-in for the host IDE's ComboBox: a plain JComboBox.
package com.intellij.openapi.ui

import javax.swing.JComboBox

open class ComboBox<E> : JComboBox<E>()
