/*
 * A non-opaque combo box that sizes its preferred width to the selected item's text plus padding
 * and the arrow button, capped by setMaxWidth when that has been set. When its popup opens, the
 * popup is widened to fit the widest item.
 */
package com.github.cyvotia.chat.input

import com.intellij.openapi.ui.ComboBox
import java.awt.Dimension
import javax.swing.JPopupMenu

/** A combo box that is not opaque.
 */
open class ModelPickComboBox<T> : ComboBox<T>(){
    /**
     * A value of -1 means no cap. Because setMaxWidth rejects values of zero or less, a cap cannot
     * be removed once set.
     */
    private var maxWidth = -1
    init {
        isOpaque = false
    }
    fun setMaxWidth(maxWidth: Int) {
        require(maxWidth > 0) { "Max width must be greater than 0" }
        this.maxWidth = maxWidth
    }

    override fun getPreferredSize(): Dimension {
        val height = super.getPreferredSize().height
        val selectedItemWidth = selectedItem?.let {
            // Appending "...." adds four dots' width as padding. If nothing is selected, the
            // current component width is used instead.
            getFontMetrics(font).stringWidth("$it....")
        } ?: width
        // Child 0 is treated as the arrow button.
        val arrowButton = getComponent(0)
        val arrowButtonWidth = arrowButton.preferredSize.width
        val totalWidth = selectedItemWidth + arrowButtonWidth
        // For example, 120 of text plus a 20-pixel arrow gives 140, which a cap of 100 reduces to
        // 100.
        return Dimension(if (maxWidth > 0) minOf(totalWidth, maxWidth) else totalWidth, height)
    }

    override fun firePopupMenuWillBecomeVisible() {
        // If child 0 is not a JPopupMenu, the method returns before the super call.
        val popup = ui.getAccessibleChild(this, 0) as? JPopupMenu ?: return
        // With no items, the popup falls back to the combo's own width.
        val maxItemWidth = (0 until itemCount).maxOfOrNull {
            getFontMetrics(font).stringWidth("${getItemAt(it)}....")
        } ?: width
        val arrowButton = getComponent(0)
        val arrowButtonWidth = arrowButton.preferredSize.width
        // Only the popup's width changes, and it is set before listeners are notified.
        popup.preferredSize = Dimension(maxItemWidth + arrowButtonWidth, popup.preferredSize.height)
        super.firePopupMenuWillBecomeVisible()
    }
}
