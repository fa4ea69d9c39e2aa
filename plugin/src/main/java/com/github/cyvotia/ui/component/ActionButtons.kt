package com.github.cyvotia.ui.component

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText
import java.awt.Dimension

private val minimumButtonSize = Dimension(22, 22)

/** A button showing the action's icon. */
fun actionButton(action: AnAction): ActionButton =
    ActionButton(action, null, "unknown", minimumButtonSize)

/** A button showing the action's icon and text. */
fun actionButtonWithText(action: AnAction): ActionButtonWithText =
    ActionButtonWithText(action, null, "unknown", minimumButtonSize)
