// Stand-in for the host IDE's Messages: option dialogs on JOptionPane; without a display each returns its default answer.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.GraphicsEnvironment
import java.awt.KeyboardFocusManager
import javax.swing.Icon
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.BoxLayout
import javax.swing.UIManager

object Messages {
    const val OK = 0
    const val YES = 0
    const val NO = 1
    const val CANCEL = 2

    @JvmStatic
    fun getQuestionIcon(): Icon? = UIManager.getIcon("OptionPane.questionIcon")

    /** The index of the chosen option, -1 when the dialog was closed. */
    @JvmStatic
    fun showDialog(
        project: Project?, message: String, title: String, options: Array<String>, defaultOptionIndex: Int,
        icon: Icon?, doNotAskOption: DialogWrapper.DoNotAskOption?,
    ): Int {
        if (doNotAskOption != null && !doNotAskOption.isToBeShown()) return defaultOptionIndex
        if (GraphicsEnvironment.isHeadless()) return defaultOptionIndex
        val box = doNotAskOption?.takeIf { it.canBeHidden() }?.let { JCheckBox(it.getDoNotShowMessage()) }
        val body: Any = if (box == null) message else JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
            message.lines().forEach { add(JLabel(it)) }
            add(box)
        }
        // The project argument is ignored in this stub, and the dialog's parent is the active
        // window, whereas the IntelliJ Platform places it over that project's frame.
        val result = JOptionPane.showOptionDialog(
            KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow, body, title,
            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, icon, options, options.getOrNull(defaultOptionIndex),
        )
        if (box != null && box.isSelected && (result == OK || doNotAskOption.shouldSaveOptionsOnCancel())) {
            doNotAskOption.setToBeShown(false, result)
        }
        return result
    }

    /** YES, NO or CANCEL (also when closed or without a display). */
    @JvmStatic
    fun showYesNoCancelDialog(
        project: Project?, message: String, title: String, yes: String, no: String, cancel: String, icon: Icon?,
    ): Int = showDialog(project, message, title, arrayOf(yes, no, cancel), CANCEL, icon, null).let { if (it < 0) CANCEL else it }
}
