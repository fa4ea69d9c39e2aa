package com.github.cyvotia.ui.animation.strategy

/**
 * An easing that starts fast and slows down, stepped every frameMillis.
 */
class EaseOut(val frameMillis: Int) {
    /** The share done at the fraction of the time passed, from 0 to 1. */
    fun value(fraction: Double): Double = 1 - (1 - fraction.coerceIn(0.0, 1.0)).let { it * it * it }
}
