package com.github.cyvotia.chat.input.agent

import com.github.cyvotia.chat.agent.RemoteAgent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.JTextArea
import javax.swing.ListSelectionModel

/**
 * The agents of the "@" popup, shown as "@slug  description"; a click picks one and gives the
 * focus back to the input.
 */
class RemoteAgentList(
    agents: List<RemoteAgent>,
    onSelect: (RemoteAgentListItem?) -> Unit,
    parent: JTextArea,
) : JList<RemoteAgentListItem>(agents.map(::RemoteAgentListItem).toTypedArray()) {
    val itemsCount: Int
        get() = model.size

    init {
        selectionMode = ListSelectionModel.SINGLE_SELECTION
        cellRenderer = object : DefaultListCellRenderer() {
            override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, selected: Boolean, focused: Boolean) =
                super.getListCellRendererComponent(list, (value as RemoteAgentListItem).agent.let { "@${it.slug}  ${it.description}" }, index, selected, focused)
        }
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                locationToIndex(e.point).takeIf { it >= 0 }?.let { onSelect(model.getElementAt(it)) }
                parent.requestFocusInWindow()
            }
        })
    }
}
