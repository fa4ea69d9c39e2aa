// Stand-in for the IntelliJ Platform's settings dialog: a list of pages, those of the applicationConfigurables that
// plugin.xml registers and the host's proxy and GitHub account pages, with the selected page beside it. Each page is
// built (createComponent) and reset when the dialog opens; Apply (enabled while a page isModified) and OK apply the
// modified pages, OK and Cancel close the dialog and dispose the pages' UI. Settings.KEY gives the pages' components
// the dialog. show() opens it as a modal dialog; the launcher's File menu does so.
package com.intellij.openapi.options.ex

import com.intellij.launcher.Extensions
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.options.Configurable
import com.intellij.util.net.HttpProxyConfigurable
import org.jetbrains.plugins.github.ui.GithubSettingsConfigurable
import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Component
import java.awt.Dialog
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingUtilities
import javax.swing.Timer

class SettingsDialog : JPanel(BorderLayout()), DataProvider {
    private val pages: List<Configurable> =
        Extensions.get<Configurable>("applicationConfigurable") + listOf(HttpProxyConfigurable(), GithubSettingsConfigurable())
    private val names = JList(pages.map { it.getDisplayName() }.toTypedArray())
    private val cards = CardLayout()
    private val content = JPanel(cards)
    private val settings = Settings(pages) { names.selectedIndex = pages.indexOf(it) }
    private val applyButton = JButton("Apply").apply { addActionListener { apply() } }
    private val modifiedCheck = Timer(300) { applyButton.isEnabled = pages.any { it.isModified() } }

    init {
        pages.forEachIndexed { index, page ->
            content.add(page.createComponent() ?: JLabel("This page has no settings here."), "$index")
            page.reset()
        }
        names.addListSelectionListener { cards.show(content, "${names.selectedIndex}") }
        names.selectedIndex = 0
        val buttons = JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
            add(JButton("OK").apply { addActionListener { apply(); close() } })
            add(JButton("Cancel").apply { addActionListener { close() } })
            add(applyButton)
        }
        add(JScrollPane(names).apply { preferredSize = Dimension(180, 0) }, BorderLayout.WEST)
        add(JScrollPane(content), BorderLayout.CENTER)
        add(buttons, BorderLayout.SOUTH)
        modifiedCheck.start()
    }

    override fun getData(dataId: String): Any? = if (dataId == Settings.KEY.name) settings else null

    private fun apply() = pages.filter { it.isModified() }.forEach { it.apply() }

    private fun close() {
        modifiedCheck.stop()
        pages.forEach { it.disposeUIResources() }
        SwingUtilities.getWindowAncestor(this)?.dispose()
    }

    companion object {
        fun show(owner: Component) = JDialog(SwingUtilities.getWindowAncestor(owner), "Settings", Dialog.ModalityType.APPLICATION_MODAL).apply {
            contentPane.add(SettingsDialog())
            size = Dimension(1000, 720)
            setLocationRelativeTo(owner)
            isVisible = true
        }
    }
}
