// Stand-in for the host IDE's preferredWidth: the preferred width of a component as a property.
package com.intellij.ui.util

import java.awt.Dimension
import javax.swing.JComponent

var JComponent.preferredWidth: Int
    get() = preferredSize.width
    set(value) {
        preferredSize = Dimension(value, preferredSize.height)
    }
