// Stand-in for the IntelliJ Platform's Constraints: where an action goes in its group, first or last.
package com.intellij.openapi.actionSystem

class Constraints private constructor() {
    companion object {
        @JvmField val FIRST = Constraints()
        @JvmField val LAST = Constraints()
    }
}
