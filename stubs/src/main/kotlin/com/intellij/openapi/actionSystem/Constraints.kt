// Stand-in for the IntelliJ Platform's Constraints: an action that goes first in its group.
package com.intellij.openapi.actionSystem

class Constraints private constructor() {
    companion object {
        @JvmField val FIRST = Constraints()
    }
}
