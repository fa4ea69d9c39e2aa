// Stand-in for the IntelliJ Platform's UserDataHolder: typed data attached to an object by Key.
package com.intellij.openapi.util

interface UserDataHolder {
    fun <T> getUserData(key: Key<T>): T?
    fun <T> putUserData(key: Key<T>, value: T?)
}
