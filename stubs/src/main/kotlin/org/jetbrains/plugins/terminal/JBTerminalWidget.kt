// Stand-in for the bundled Terminal plugin's JBTerminalWidget: a text area that shows a process's output and sends
// what the user types (on Enter) to its input.
package org.jetbrains.plugins.terminal

import com.intellij.openapi.Disposable
import com.jediterm.terminal.TtyConnector
import java.awt.BorderLayout
import java.awt.EventQueue
import java.awt.Font
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea

open class JBTerminalWidget : JPanel(BorderLayout()), Disposable {
    protected val screen = JTextArea().apply { font = Font(Font.MONOSPACED, Font.PLAIN, 13); lineWrap = true }
    private var inputStart = 0

    open var ttyConnector: TtyConnector? = null
        protected set

    init {
        add(JScrollPane(screen), BorderLayout.CENTER)
        screen.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                if (screen.caretPosition < inputStart) screen.caretPosition = screen.document.length
                if (e.keyCode == KeyEvent.VK_ENTER) {
                    e.consume()
                    val line = screen.document.getText(inputStart, screen.document.length - inputStart)
                    screen.append("\n")
                    inputStart = screen.document.length
                    ttyConnector?.write(line + "\n")
                }
            }
        })
    }

    /** Shows output of the process (bracketed-paste marks and other escape sequences are dropped). */
    fun print(text: String) = EventQueue.invokeLater {
        screen.append(text.replace(ESCAPES, ""))
        inputStart = screen.document.length
        screen.caretPosition = inputStart
    }

    override fun dispose() {}

    private companion object {
        val ESCAPES = Regex("\u001B\\[[0-9;?]*[A-Za-z~]")
    }
}
