// Stand-in for the host IDE's Language: a programming language known by its id.
package com.intellij.lang

open class Language(private val id: String) {
    fun getID(): String = id
    override fun toString() = "Language: $id"
}
