/*
 * Shows the working set as a vertical stack of ItemPanel rows kept in step with the view model.
 * Add and remove events update itemPanels, which mirrors the child components in order, and then
 * trigger a relayout.
 */
package com.github.cyvotia.edit.input

import javax.swing.BoxLayout
import javax.swing.JPanel

internal class ItemListPanel(
    private val vm: CopilotEditInputWorkingSetViewModel,
) : JPanel() {
    private val itemPanels = mutableListOf<ItemPanel>()

    init {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)

        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemAdded) { file ->
            val itemPanel = ItemPanel(vm, file)
            itemPanels.add(itemPanel)
            add(itemPanel)
            revalidateAndPaint()
        }
        vm.subscribe(CopilotEditInputWorkingSetViewModel.Topic.ItemRemoved) { file ->
            val panel = itemPanels.firstOrNull { it.file == file } ?: return@subscribe
            itemPanels.remove(panel)
            // Rebuilds the children from itemPanels so the remaining rows keep their order.
            removeAll()
            itemPanels.forEach { add(it) }
            revalidateAndPaint()
        }
    }

    private fun revalidateAndPaint(){
        revalidate()
        repaint()
    }
}
