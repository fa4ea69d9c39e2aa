package com.github.cyvotia.ui.component

import com.intellij.openapi.vfs.VirtualFile
import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.Icon
import javax.swing.JList
import javax.swing.ListSelectionModel

/**
 * The files found for a file search popup; a double click picks the selected ones. Each result
 * shows its icon, its name and, in gray, its path.
 */
open class FileSearchResultsList<T>(
    private val onSelection: (List<VirtualFile>) -> Unit,
    private val fileOf: (T) -> VirtualFile,
    private val iconOf: (T) -> Icon?,
    private val nameOf: (T) -> String,
    private val pathOf: (T) -> String,
) : JList<T>(DefaultListModel()) {
    init {
        selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
        cellRenderer = object : DefaultListCellRenderer() {
            override fun getListCellRendererComponent(
                list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean,
            ): Component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus).also {
                @Suppress("UNCHECKED_CAST") val result = value as T
                icon = iconOf(result)
                text = "<html>${nameOf(result)} <font color=gray>${pathOf(result)}</font></html>"
            }
        }
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                if (e.clickCount == 2 && !selectionModel.isSelectionEmpty) onSelection(selectedFiles())
            }
        })
    }

    fun setResults(results: List<T>) {
        (model as DefaultListModel<T>).apply {
            clear()
            results.forEach { addElement(it) }
        }
        // The new results start with no lead, so Down steps to the first row and Up to the last.
        selectionModel.anchorSelectionIndex = -1
        selectionModel.leadSelectionIndex = -1
    }

    /** Moves the selection up one row; with [extend], the rows passed stay selected. */
    fun selectPrevious(extend: Boolean) = select(leadSelectionIndex.let { if (it < 0) model.size - 1 else it - 1 }, extend)

    fun selectNext(extend: Boolean) = select(leadSelectionIndex + 1, extend)

    private fun select(index: Int, extend: Boolean) {
        if (index !in 0 until model.size) return
        if (extend) addSelectionInterval(index, index) else selectedIndex = index
        ensureIndexIsVisible(index)
    }

    fun selectedFiles(): List<VirtualFile> = selectedValuesList.map(fileOf)
}
