// Stand-in for the host IDE's DialogWrapper: a modal OK/Cancel dialog around the center panel the
// subclass makes, and its "do not ask again" option.
package com.intellij.openapi.ui

import javax.swing.JComponent
import javax.swing.JOptionPane

abstract class DialogWrapper(@Suppress("UNUSED_PARAMETER") canBeParent: Boolean = true) {
    var title: String = ""
    private var centerPanel: JComponent? = null

    protected fun init() {
        centerPanel = createCenterPanel()
    }

    protected abstract fun createCenterPanel(): JComponent?

    /** Shows the dialog and waits; true when the user pressed OK. */
    fun showAndGet(): Boolean =
        JOptionPane.showConfirmDialog(null, centerPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION

    interface DoNotAskOption {
        fun isToBeShown(): Boolean
        fun setToBeShown(toBeShown: Boolean, exitCode: Int)
        fun canBeHidden(): Boolean
        fun shouldSaveOptionsOnCancel(): Boolean
        fun getDoNotShowMessage(): String
    }
}
