// Stand-in for the IntelliJ Platform's FileEditorManager: the opened files of a project, each in a tab of
// `component` (the launcher shows it) with an editor over the file's Document; a diff file (ChainDiffVirtualFile)
// gets a tab with its diff, held like any editor but not among the open files. A change of the selected tab is
// published on FileEditorManagerListener.FILE_EDITOR_MANAGER.
package com.intellij.openapi.fileEditor

import com.intellij.diff.DiffPanel
import com.intellij.diff.editor.ChainDiffVirtualFile
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent
import javax.swing.JTabbedPane

class FileEditorManager(private val project: Project) {
    private val editors = LinkedHashMap<VirtualFile, FileEditor>()
    private var selectedFile: VirtualFile? = null
    val component = JTabbedPane()

    init {
        component.addChangeListener {
            val old = selectedFile
            selectedFile = editors.entries.firstOrNull { it.value.component === component.selectedComponent }?.key
            if (old != selectedFile) project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)
                .selectionChanged(FileEditorManagerEvent(old, selectedFile))
        }
    }

    val selectedEditor: FileEditor? get() = synchronized(this) { selectedFile?.let { editors[it] } }
    val selectedTextEditor: Editor? get() = (selectedEditor as? TextEditor)?.editor
    val openFiles: Array<VirtualFile> get() = synchronized(this) { editors.keys.filter { it !is ChainDiffVirtualFile }.toTypedArray() }

    fun getEditors(file: VirtualFile): Array<FileEditor> = synchronized(this) { listOfNotNull(editors[file]).toTypedArray() }

    fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> {
        val editor = synchronized(this) {
            editors[file] ?: newEditor(file)?.also {
                editors[file] = it
                component.addTab(file.name, it.component)
            }
        } ?: return emptyArray()
        component.selectedComponent = editor.component
        if (focusEditor) ((editor as? TextEditor)?.editor?.contentComponent ?: editor.component).requestFocusInWindow()
        return arrayOf(editor)
    }

    private fun newEditor(file: VirtualFile): FileEditor? {
        if (file is ChainDiffVirtualFile) {
            val diff = DiffPanel(project, file.chain.requests.firstOrNull() ?: return null)
            return object : FileEditor {
                override val file: VirtualFile = file
                override val component: JComponent = diff
            }
        }
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
        return TextEditor(EditorImpl(project, document, file))
    }

    fun closeFile(file: VirtualFile) {
        val editor = synchronized(this) { editors.remove(file) } ?: return
        component.remove(editor.component)
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
    }
}
