// Stand-in for the host IDE's xmlb Converter: turns a setting value into the text stored for it and back.
package com.intellij.util.xmlb

abstract class Converter<T> {
    abstract fun fromString(value: String): T?
    abstract fun toString(value: T): String?
}
