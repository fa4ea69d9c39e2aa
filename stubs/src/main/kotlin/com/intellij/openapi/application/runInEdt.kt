// Stand-in for the IntelliJ Platform's runInEdt: runs now on the EDT, else later on it.
package com.intellij.openapi.application

import java.awt.EventQueue

fun runInEdt(runnable: () -> Unit) {
    if (EventQueue.isDispatchThread()) runnable() else EventQueue.invokeLater(runnable)
}
