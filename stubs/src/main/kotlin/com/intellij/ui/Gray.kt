// Stand-in for the host IDE's Gray: shades of gray named by their hex level.
package com.intellij.ui

import java.awt.Color

class Gray private constructor(level: Int) : Color(level, level, level) {
    companion object {
        @JvmField val x4D = Gray(0x4D)
        @JvmField val x78 = Gray(0x78)
        @JvmField val x99 = Gray(0x99)
        @JvmField val xCD = Gray(0xCD)
    }
}
