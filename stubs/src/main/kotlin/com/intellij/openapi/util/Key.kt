// Stand-in for the IntelliJ Platform's Key: a typed key for user data (UserDataHolder).
package com.intellij.openapi.util

open class Key<T>(private val name: String) {
    override fun toString(): String = name
}
