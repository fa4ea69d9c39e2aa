package com.github.cyvotia.settings

import com.intellij.util.xmlb.Converter
import java.awt.Color

/**
 * Stores a color as its RGB value with alpha, e.g. "-16777216" for opaque black.
 */
class ColorConverter : Converter<Color>() {
    override fun fromString(value: String): Color? = value.toIntOrNull()?.let { Color(it, true) }

    override fun toString(value: Color): String = value.rgb.toString()
}
