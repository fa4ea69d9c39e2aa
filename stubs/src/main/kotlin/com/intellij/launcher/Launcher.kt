// The host stand-in's launcher: `Launcher <project folder>` registers what the plugin's plugin.xml declares, opens
// the folder as a project and shows it in a frame: the project's files (double-click opens one in an editor), the
// editors, the tool windows, a menu "Actions" with the registered actions and right-click menus (see ActionMenus),
// and a menu "File" with the commit window and the settings dialog. Settings are saved when the launcher exits.
package com.intellij.launcher

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.options.ex.SettingsDialog
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.vcs.commit.CommitWindow
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.EventQueue
import java.awt.event.ContainerAdapter
import java.awt.event.ContainerEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.io.File
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JList
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JMenuBar
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.WindowConstants

object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        // Exactly one argument is accepted; none or several stop here with the usage message, and
        // a path that is not a folder fails the check below.
        val folder = File(args.singleOrNull() ?: error("Usage: Launcher <project folder>"))
        require(folder.isDirectory) { "Not a folder: $folder" }
        // The order matters: plugin.xml is registered before the project opens, and the shutdown
        // hook saves settings on any exit, including the System.exit when the frame closes.
        PathManager.logToFile()
        PluginXml.register()
        Runtime.getRuntime().addShutdownHook(Thread { ApplicationManager.getApplication().saveSettings() })
        val project = PluginXml.openProject(folder.path)
        // Terminal and inline completion are set up for the project before the frame is shown.
        org.jetbrains.plugins.terminal.TerminalToolWindowFactory.register(project)
        com.intellij.codeInsight.inline.completion.InlineCompletionHandler.installOnEditors(project)
        // The frame is built and shown on the Swing event thread.
        EventQueue.invokeLater { frame(project).isVisible = true }
    }

    private fun frame(project: Project): JFrame {
        val files = mutableListOf<VirtualFile>()
        // This collects the project's content files, keeping every one the filter passes;
        // returning true keeps the iteration going.
        ProjectFileIndex.getInstance(project).iterateContent({ files += it; true }, { true })
        // This throws when the project has no base path.
        val base = project.basePath!!
        // Rows are paths relative to the base, so base "/p" and file "/p/src/A.kt" give
        // "src/A.kt". Row i is files[i], which the click and popup handlers rely on.
        val list = JList(files.map { it.path.removePrefix("$base/") }.toTypedArray())
        val editors = FileEditorManager.getInstance(project)
        list.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                if (e.clickCount == 2 && list.selectedIndex >= 0) editors.openFile(files[list.selectedIndex], true)
            }
        })
        ActionMenus.installPopup(list, "ProjectViewPopupMenu", ActionPlaces.PROJECT_VIEW_POPUP) { e ->
            list.locationToIndex(e.point).takeIf { it >= 0 && it !in list.selectedIndices }?.let { list.selectedIndex = it }
            val selected = list.selectedIndices.map { files[it] }
            // VIRTUAL_FILE is the first selected file, or null when none is selected.
            SimpleDataContext(mapOf(CommonDataKeys.PROJECT.name to project, CommonDataKeys.VIRTUAL_FILE.name to selected.firstOrNull(),
                CommonDataKeys.VIRTUAL_FILE_ARRAY.name to selected.toTypedArray()))
        }
        // This is re-read on each call, so menus and shortcuts see the data context of the moment
        // they are used.
        val context = { DataManager.getInstance().getDataContext() }
        ActionMenus.installPopup(editors.component, "EditorTabPopupMenu", ActionPlaces.EDITOR_TAB_POPUP) { context() }
        // Only children added after this listener get the menu, and only scroll panes whose view
        // is a JComponent; other children are skipped.
        editors.component.addContainerListener(object : ContainerAdapter() {
            override fun componentAdded(e: ContainerEvent) {
                val text = ((e.child as? JScrollPane)?.viewport?.view as? JComponent) ?: return
                ActionMenus.installPopup(text, "EditorPopupMenu", ActionPlaces.EDITOR_POPUP) { context() }
            }
        })
        // The file list gets 250 pixels on the left of the editors.
        val left = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(list), editors.component)
        left.dividerLocation = 250
        val main = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, ToolWindowManager.getInstance(project).component)
        // When the window is resized, 60% of the extra width goes to the file list and editors,
        // the rest to the tool windows.
        main.resizeWeight = 0.6
        main.dividerLocation = 700 // the editors keep their room whatever the tool windows ask for
        return JFrame("${project.name} - ${project.basePath}").apply {
            // Disposing on close is what makes windowClosed below fire.
            defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
            jMenuBar = JMenuBar().apply {
                add(JMenu("File").apply {
                    add(JMenuItem("Commit...").apply { addActionListener { CommitWindow.show(project) } })
                    add(JMenuItem("Settings...").apply { addActionListener { SettingsDialog.show(main) } })
                })
                add(ActionMenus.menu("Actions", { PluginXml.topActions }, context))
            }
            // Shortcuts apply to keys pressed anywhere in this frame's window.
            ActionMenus.installShortcuts(rootPane, context)
            contentPane.add(main, BorderLayout.CENTER)
            size = Dimension(1280, 800)
            setLocationRelativeTo(null)
            addWindowListener(object : WindowAdapter() {
                override fun windowClosed(e: WindowEvent) {
                    // The project is closed before the process exits, and the exit then runs the
                    // settings-saving hook.
                    ProjectManager.getInstance().closeAndDispose(project)
                    System.exit(0)
                }
            })
        }
    }
}
