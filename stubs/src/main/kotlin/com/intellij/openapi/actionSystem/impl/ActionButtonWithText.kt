// Stand-in for the IntelliJ Platform's ActionButtonWithText: an ActionButton that shows its text by its icon.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import java.awt.Dimension

open class ActionButtonWithText(action: AnAction, presentation: Presentation?, place: String, minimumSize: Dimension) :
    ActionButton(action, presentation, place, minimumSize) {
    override fun showText(): Boolean = true
}
