package com.github.cyvotia.edit.workingSet

import com.intellij.openapi.vfs.VirtualFile
import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.JList
import javax.swing.ListSelectionModel

/**
 * The files found for the working-set popup; a double click picks the selected ones.
 */
class WorkingSetPopupSearchResultsComponent(private val onSelection: (List<VirtualFile>) -> Unit) :
    JList<FileSearchResult>(DefaultListModel()) {
    init {
        selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
        cellRenderer = object : DefaultListCellRenderer() {
            override fun getListCellRendererComponent(
                list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean,
            ): Component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus).also {
                val result = value as FileSearchResult
                icon = result.icon
                text = "<html>${result.name} <font color=gray>${result.presentablePath}</font></html>"
            }
        }
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                if (e.clickCount == 2 && !selectionModel.isSelectionEmpty) onSelection(selectedFiles())
            }
        })
    }

    fun setResults(results: List<FileSearchResult>) {
        (model as DefaultListModel<FileSearchResult>).apply {
            clear()
            results.forEach { addElement(it) }
        }
    }

    /** Moves the selection up one row; with [extend], the rows passed stay selected. */
    fun selectPrevious(extend: Boolean) = select(leadSelectionIndex.let { if (it < 0) model.size - 1 else it - 1 }, extend)

    fun selectNext(extend: Boolean) = select(leadSelectionIndex + 1, extend)

    private fun select(index: Int, extend: Boolean) {
        if (index !in 0 until model.size) return
        if (extend) addSelectionInterval(index, index) else selectedIndex = index
        ensureIndexIsVisible(index)
    }

    fun selectedFiles(): List<VirtualFile> = selectedValuesList.map { it.file }
}
