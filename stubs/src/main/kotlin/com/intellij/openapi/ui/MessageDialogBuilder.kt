// Stand-in for the host IDE's MessageDialogBuilder: a yes/no question on JOptionPane; without a display the answer is no.
package com.intellij.openapi.ui

import java.awt.Component
import java.awt.GraphicsEnvironment
import javax.swing.JOptionPane

/**
 * An object here, while in the IntelliJ Platform MessageDialogBuilder is an abstract class whose
 * companion supplies yesNo.
 */
object MessageDialogBuilder {
    @JvmStatic
    fun yesNo(title: String, message: String) = YesNo(title, message)

    class YesNo(private val title: String, private val message: String) {
        private var yes = "Yes"
        private var no = "No"
        private var type = JOptionPane.QUESTION_MESSAGE

        fun yesText(text: String) = apply { yes = text }
        fun noText(text: String) = apply { no = text }
        fun asWarning() = apply { type = JOptionPane.WARNING_MESSAGE }

        fun ask(parent: Component?): Boolean {
            if (GraphicsEnvironment.isHeadless()) return false
            val options = arrayOf(yes, no)
            return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, type, null, options, yes) == 0
        }
    }
}
