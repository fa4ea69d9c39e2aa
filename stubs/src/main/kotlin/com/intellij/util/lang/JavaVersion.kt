// Stand-in for the host IDE's JavaVersion: a Java feature version, printed as "1.8" up to 8 and "17" from 9 on.
package com.intellij.util.lang

class JavaVersion(@JvmField val feature: Int) {
    override fun toString(): String = if (feature < 9) "1.$feature" else "$feature"
    override fun equals(other: Any?) = other is JavaVersion && other.feature == feature
    override fun hashCode() = feature
}
