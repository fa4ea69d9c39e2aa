// Stand-in for the IntelliJ Platform's Topic: names a listener interface on a MessageBus. Two topics of the same
// listener interface are the same topic here, so that plugin.xml's <listener topic="..."/> (which names only
// the interface) reaches the subscribers of the plugin's own Topic constant.
package com.intellij.util.messages

class Topic<L>(val displayName: String, val listenerClass: Class<L>) {
    constructor(listenerClass: Class<L>) : this(listenerClass.simpleName, listenerClass)

    override fun equals(other: Any?): Boolean = other is Topic<*> && other.listenerClass == listenerClass

    override fun hashCode(): Int = listenerClass.hashCode()

    override fun toString(): String = displayName
}
