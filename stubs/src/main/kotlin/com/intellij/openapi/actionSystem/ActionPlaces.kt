// Stand-in for the IntelliJ Platform's ActionPlaces: names of where an action is invoked from.
package com.intellij.openapi.actionSystem

object ActionPlaces {
    const val EDITOR_POPUP = "EditorPopup"
    const val MAIN_MENU = "MainMenu"
    const val TOOLBAR = "Toolbar"
}
