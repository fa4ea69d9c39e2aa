package com.github.cyvotia.settings.language

import com.intellij.lang.Language
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.table.AbstractTableModel

/**
 * A table of the languages the IDE knows and those [allowList] names, with a check box that turns
 * completions on or off for each; ticking one changes [allowList] itself. A read-only list cannot
 * be changed.
 */
class LanguageTable(val allowList: LanguageAllowList) : JScrollPane() {
    private val languageIds: List<String>
        get() = (Language.getRegisteredLanguages().map { it.getID() } + allowList.asMap().keys).distinct().sorted()

    private val model = object : AbstractTableModel() {
        override fun getRowCount() = languageIds.size

        override fun getColumnCount() = 2

        override fun getColumnName(column: Int) = if (column == ENABLED) "Enabled" else "Language"

        override fun getColumnClass(column: Int): Class<*> = if (column == ENABLED) java.lang.Boolean::class.java else String::class.java

        override fun isCellEditable(row: Int, column: Int) = column == ENABLED && !allowList.readOnly

        override fun getValueAt(row: Int, column: Int): Any = languageIds[row].let { if (column == ENABLED) allowList.isEnabled(it) else it }

        override fun setValueAt(value: Any?, row: Int, column: Int) {
            val id = languageIds[row]
            allowList.updateLanguages(if (value == true) allowList.enableLanguage(id) else allowList.disableLanguage(id))
            fireTableRowsUpdated(row, row)
        }
    }

    init {
        setViewportView(JTable(model))
    }

    private companion object {
        const val ENABLED = 0
    }
}
