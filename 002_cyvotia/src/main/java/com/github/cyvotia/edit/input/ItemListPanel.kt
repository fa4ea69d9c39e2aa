package com.github.cyvotia.edit.input

import javax.swing.BoxLayout
import javax.swing.JPanel

/**
 * Holds one ItemPanel per working-set item, stacked vertically in the order the items were added.
 */
private class ItemListPanel(private val vm: CopilotEditInputWorkingSetViewModel) : JPanel() {
    private val itemPanels = mutableListOf<ItemPanel>()

    init {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)

        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemAdded) { item ->
            val itemPanel = ItemPanel(vm, item)
            itemPanels.add(itemPanel)
            add(itemPanel)
            revalidateAndPaint()
        }

        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemRemoved) { item ->
            val itemPanel = itemPanels.firstOrNull { it.file == item } ?: return@subscribe
            itemPanels.remove(itemPanel)
            removeAll()
            itemPanels.forEach { add(it) }
            revalidateAndPaint()
        }
    }

    private fun revalidateAndPaint() {
        revalidate()
        repaint()
    }
}
