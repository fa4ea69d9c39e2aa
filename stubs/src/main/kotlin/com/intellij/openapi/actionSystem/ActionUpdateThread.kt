// Stand-in for the IntelliJ Platform's ActionUpdateThread: where update() is meant to run (both run directly here).
package com.intellij.openapi.actionSystem

enum class ActionUpdateThread { EDT, BGT }
