/*
 * A single-selection list of template items; a mouse click on a row passes that row's item to
 * onSelect.
 */
package com.github.cyvotia.chat.input.prompt.templates

import com.github.cyvotia.chat.input.PromptTemplateListItemComponent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JList
import javax.swing.ListSelectionModel

/**
 * The templates of the slash popup; a click picks one.
 */
class PromptTemplateList(
    items: List<PromptTemplateListItemComponent>,
    onSelect: (PromptTemplateListItemComponent) -> Unit,
) : JList<PromptTemplateListItemComponent>(items.toTypedArray()) {
    val itemsCount: Int
        get() = model.size

    init {
        selectionMode = ListSelectionModel.SINGLE_SELECTION
        // Items render themselves, opaque only while selected.
        setCellRenderer { _, value, _, selected, _ -> value.apply { isOpaque = selected } }
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                // The index is -1 only for an empty list; a click below the rows maps to the
                // nearest row.
                locationToIndex(e.point).takeIf { it >= 0 }?.let { onSelect(model.getElementAt(it)) }
            }
        })
    }
}
