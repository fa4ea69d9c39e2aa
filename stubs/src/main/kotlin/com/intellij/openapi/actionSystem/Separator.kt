// Stand-in for the IntelliJ Platform's Separator: a line between actions of a group.
package com.intellij.openapi.actionSystem

class Separator : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {}
}
