// The host stand-in's launcher: `Launcher <project folder>` registers what the plugin's plugin.xml declares, opens
// the folder as a project and shows it in a frame: the project's files (double-click opens one in an editor), the
// editors, the tool windows, and a menu "Actions" with the registered actions.
package com.intellij.launcher

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.EventQueue
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.io.File
import javax.swing.JFrame
import javax.swing.JList
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JMenuItem
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.KeyStroke
import javax.swing.WindowConstants
import javax.swing.event.MenuEvent
import javax.swing.event.MenuListener

object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        val folder = File(args.singleOrNull() ?: error("Usage: Launcher <project folder>"))
        require(folder.isDirectory) { "Not a folder: $folder" }
        PathManager.logToFile()
        PluginXml.register()
        val project = PluginXml.openProject(folder.path)
        org.jetbrains.plugins.terminal.TerminalToolWindowFactory.register(project)
        com.intellij.codeInsight.inline.completion.InlineCompletionHandler.installOnEditors(project)
        EventQueue.invokeLater { frame(project).isVisible = true }
    }

    private fun frame(project: Project): JFrame {
        val files = mutableListOf<VirtualFile>()
        ProjectFileIndex.getInstance(project).iterateContent({ files += it; true }, { true })
        val base = project.basePath!!
        val list = JList(files.map { it.path.removePrefix("$base/") }.toTypedArray())
        list.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                if (e.clickCount == 2 && list.selectedIndex >= 0) FileEditorManager.getInstance(project).openFile(files[list.selectedIndex], true)
            }
        })
        val left = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(list), FileEditorManager.getInstance(project).component)
        left.dividerLocation = 250
        val main = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, ToolWindowManager.getInstance(project).component)
        main.resizeWeight = 0.6
        return JFrame("${project.name} - ${project.basePath}").apply {
            defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
            jMenuBar = JMenuBar().apply { add(menu("Actions", PluginXml.topActions)) }
            contentPane.add(main, BorderLayout.CENTER)
            size = Dimension(1280, 800)
            setLocationRelativeTo(null)
            addWindowListener(object : WindowAdapter() {
                override fun windowClosed(e: WindowEvent) {
                    ProjectManager.getInstance().closeAndDispose(project)
                    System.exit(0)
                }
            })
        }
    }

    /** A menu of [actions]; each item is updated when the menu opens and invokes its action when clicked. */
    private fun menu(title: String, actions: List<AnAction>): JMenu = JMenu(title).apply {
        val items = mutableMapOf<JMenuItem, AnAction>()
        for (action in actions) when (action) {
            is Separator -> addSeparator()
            is ActionGroup -> add(menu(action.templatePresentation.text ?: "", action.getChildren(null).toList()))
            else -> add(JMenuItem(action.templatePresentation.text ?: action.javaClass.simpleName).also { item ->
                items[item] = action
                item.accelerator = PluginXml.shortcuts[action]?.let { KeyStroke.getKeyStroke(it) }
                item.addActionListener {
                    ActionManager.getInstance().tryToExecute(action, DataManager.getInstance().getDataContext(), ActionPlaces.MAIN_MENU)
                }
            })
        }
        addMenuListener(object : MenuListener {
            override fun menuSelected(e: MenuEvent) = items.forEach { (item, action) ->
                val event = AnActionEvent(DataManager.getInstance().getDataContext(), action.templatePresentation.copy(), ActionPlaces.MAIN_MENU)
                runCatching { action.update(event) }
                item.text = event.presentation.text ?: item.text
                item.isEnabled = event.presentation.isEnabled
                item.isVisible = event.presentation.isVisible
            }
            override fun menuDeselected(e: MenuEvent) {}
            override fun menuCanceled(e: MenuEvent) {}
        })
    }
}
