/*
 * Lists the agents as single-selection rows. The renderer shows each item as "@slug  description"
 * with the agent's avatar as the icon. A click passes the clicked row's item to onSelect, and
 * every click then gives the focus back to the parent text area.
 */
package com.github.cyvotia.chat.input.agent

import com.github.cyvotia.chat.agent.RemoteAgent
import com.github.cyvotia.chat.agent.avatar.AgentAvatarService
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.JTextArea
import javax.swing.ListSelectionModel

/**
 * The agents of the "@" popup, shown as their avatar and "@slug  description"; a click picks one
 * and gives the focus back to the input.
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
                (value as RemoteAgentListItem).agent.let { agent ->
                    super.getListCellRendererComponent(list, "@${agent.slug}  ${agent.description}", index, selected, focused).also {
                        // The icon is set after super, so it replaces any icon the default
                        // renderer set.
                        icon = AgentAvatarService.getInstance().getAvatar(agent)
                    }
                }
        }
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                // locationToIndex returns -1 only for an empty list. A click below the last row
                // gives the nearest row, so it still selects that row.
                locationToIndex(e.point).takeIf { it >= 0 }?.let { onSelect(model.getElementAt(it)) }
                parent.requestFocusInWindow()
            }
        })
    }
}
