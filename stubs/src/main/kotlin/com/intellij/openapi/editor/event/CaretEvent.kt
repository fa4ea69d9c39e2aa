// Stand-in for the IntelliJ Platform's CaretEvent: the editor whose caret moved.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor

class CaretEvent(val editor: Editor)
