// Stand-in for the IntelliJ Platform's ContentManagerEvent: the tab that was selected.
package com.intellij.ui.content

class ContentManagerEvent(val content: Content?)
