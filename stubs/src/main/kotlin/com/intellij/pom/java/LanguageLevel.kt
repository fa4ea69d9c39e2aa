// Stand-in for the host IDE's LanguageLevel: the Java language levels, each with its feature version.
package com.intellij.pom.java

import com.intellij.util.lang.JavaVersion

enum class LanguageLevel(private val feature: Int) {
    JDK_1_3(3), JDK_1_4(4), JDK_1_5(5), JDK_1_6(6), JDK_1_7(7), JDK_1_8(8), JDK_1_9(9), JDK_10(10),
    JDK_11(11), JDK_12(12), JDK_13(13), JDK_14(14), JDK_15(15), JDK_16(16), JDK_17(17), JDK_18(18),
    JDK_19(19), JDK_20(20), JDK_21(21), JDK_22(22), JDK_23(23), JDK_24(24), JDK_25(25);

    fun toJavaVersion() = JavaVersion(feature)

    companion object {
        /** The level of a feature version, clamped to the known levels. */
        @JvmStatic
        fun forFeature(feature: Int): LanguageLevel = entries.lastOrNull { it.feature <= feature } ?: JDK_1_3
    }
}
