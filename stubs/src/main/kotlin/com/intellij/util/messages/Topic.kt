// Stand-in for the IntelliJ Platform's Topic: names a listener interface on a MessageBus.
package com.intellij.util.messages

class Topic<L>(val displayName: String, val listenerClass: Class<L>) {
    constructor(listenerClass: Class<L>) : this(listenerClass.simpleName, listenerClass)

    override fun toString(): String = displayName
}
