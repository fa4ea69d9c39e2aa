// Stand-in for the IntelliJ Platform's LogicalPosition: a line and column of an editor's text, from 0.
package com.intellij.openapi.editor

data class LogicalPosition(@JvmField val line: Int, @JvmField val column: Int)
