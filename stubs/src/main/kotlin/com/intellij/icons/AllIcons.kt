// Stand-in for the host IDE's AllIcons: blank 16x16 placeholder icons under the names the plugin uses.
package com.intellij.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

object AllIcons {
    /**
     * These icons paint nothing in their 16 by 16 box, unlike the platform's AllIcons, whose icons
     * draw real images.
     */
    private class Blank : Icon {
        override fun getIconWidth() = 16
        override fun getIconHeight() = 16
        override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    }

    object Actions {
        @JvmField val Checked: Icon = Blank()
        @JvmField val Close: Icon = Blank()
        @JvmField val CloseDarkGrey: Icon = Blank()
        @JvmField val Diff: Icon = Blank()
        @JvmField val Refresh: Icon = Blank()
        @JvmField val Search: Icon = Blank()
        @JvmField val Undo: Icon = Blank()
    }

    object FileTypes {
        @JvmField val Any_type: Icon = Blank()
        @JvmField val Text: Icon = Blank()
    }

    object General {
        @JvmField val Add: Icon = Blank()
        @JvmField val Error: Icon = Blank()
        @JvmField val Information: Icon = Blank()
    }

    object Nodes {
        @JvmField val Console: Icon = Blank()
    }
}
