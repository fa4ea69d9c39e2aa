// Stand-in for the host IDE's JBUI: insets, borders and theme colors scaled by the user scale factor.
package com.intellij.util.ui

import com.intellij.ui.JBColor
import java.awt.Color
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.border.Border

object JBUI {
    /**
     * Fixed when the class loads, from sun.java2d.uiScale or else 1, whereas the platform's user
     * scale factor can change while the IDE runs.
     */
    private val scale: Float = System.getProperty("sun.java2d.uiScale")?.toFloatOrNull() ?: 1f

    @JvmStatic fun scale(i: Int): Int = Math.round(i * scale)
    @JvmStatic fun insetsTop(top: Int) = Insets(scale(top), 0, 0, 0)
    @JvmStatic fun insetsBottom(bottom: Int) = Insets(0, 0, scale(bottom), 0)

    object Borders {
        @JvmStatic fun empty(): Border = BorderFactory.createEmptyBorder()
    }

    object CurrentTheme {
        object Banner {
            @JvmField val INFO_BACKGROUND: Color = JBColor.namedColor("Banner.infoBackground", JBColor(0xF5F8FE, 0x25324D))
            @JvmField val INFO_BORDER_COLOR: Color = JBColor.namedColor("Banner.infoBorderColor", JBColor(0xC2D6FC, 0x35538F))
            @JvmField val WARNING_BACKGROUND: Color = JBColor.namedColor("Banner.warningBackground", JBColor(0xFFFAEB, 0x3D3223))
            @JvmField val WARNING_BORDER_COLOR: Color = JBColor.namedColor("Banner.warningBorderColor", JBColor(0xFED277, 0x5E4D33))
        }
    }
}
