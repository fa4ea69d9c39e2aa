package com.github.cyvotia.ui

import javax.swing.UIManager
import java.awt.Font as AwtFont

/**
 * The plugin's fonts, derived from the look and feel's label font.
 */
object Font {
    val medium: AwtFont
        get() = (UIManager.getFont("Label.font") ?: AwtFont(AwtFont.SANS_SERIF, AwtFont.PLAIN, 13)).let { it.deriveFont(it.size2D - 1) }
}
