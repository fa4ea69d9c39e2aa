// Stand-in for the IntelliJ Platform's ActionPlaces: names of where an action is invoked from.
package com.intellij.openapi.actionSystem

object ActionPlaces {
    const val EDITOR_POPUP = "EditorPopup"
    const val EDITOR_TAB_POPUP = "EditorTabPopup"
    const val PROJECT_VIEW_POPUP = "ProjectViewPopup"
    const val MAIN_MENU = "MainMenu"
    const val KEYBOARD_SHORTCUT = "keyboard shortcut"
}
