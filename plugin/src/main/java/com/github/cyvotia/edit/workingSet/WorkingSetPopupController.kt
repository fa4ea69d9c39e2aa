/*
 * Drives the working set popup, which lists files that can be added and adds the ones the user
 * picks. The popup component calls back into addFile. Searches go through FileSearchService, and
 * every query passes the URIs already in the working set so those files are left out of the
 * results. The popup is built once at construction. When show is called, the popup fills with open
 * files and stays attached to its anchor component until it closes.
 */
package com.github.cyvotia.edit.workingSet

import com.github.cyvotia.platform.utils.getUri
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.awt.RelativePoint
import java.awt.Dimension
import java.awt.Point
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent

/**
 * Controller for the working set popup that manages file search functionality.
 */
internal class WorkingSetPopupController(
    private val project: Project,
    private val getCurrentWorkingSet: () -> List<VirtualFile>,
    private val configuration: Configuration = Configuration(),
) {
    private val searchService = FileSearchService(project)

    data class Configuration(
        val showSearchInput: Boolean = true,
    )

    /**
     * This must be declared before popup, because the builder uses component and its searchInput
     * as the field that takes focus first.
     */
    val component = WorkingSetPopupComponent(this, configuration.showSearchInput, ::addFile)

    /**
     * The working set is read again on each call, so files added a moment ago drop out of the next
     * result list.
     */
    private fun getCurrentReferenceUris(): Set<String> = getCurrentWorkingSet().map { it.getUri() }.toSet()

    /**
     * Besides bounding the popup's size, the height is used in updatePopupLocation to place the
     * popup above its anchor.
     */
    private val minPopupSize = Dimension(435, 300)

    val popup: JBPopup = JBPopupFactory.getInstance()
        .createComponentPopupBuilder(component, component.searchInput)
        .setFocusable(true)
        .setRequestFocus(true)
        .setResizable(true)
        .setMovable(true)
        .setMinSize(minPopupSize)
        .createPopup()

    internal var popupShowPoint = RelativePoint(Point(0, 0))

    fun show(relativeTo: JComponent) {
        // Both handlers move the popup so that it stays pinned to the anchor when the anchor is
        // moved or resized.
        val componentListener = object : ComponentAdapter() {
            override fun componentMoved(e: ComponentEvent) {
                popupShowPoint = updatePopupLocation(relativeTo)
                popup.setLocation(popupShowPoint.screenPoint)
            }

            override fun componentResized(e: ComponentEvent) {
                popupShowPoint = updatePopupLocation(relativeTo)
                popup.setLocation(popupShowPoint.screenPoint)
            }
        }
        relativeTo.addComponentListener(componentListener)

        popup.addListener(object : JBPopupListener {
            override fun onClosed(event: LightweightWindowEvent) {
                // The listener is removed on close, so the anchor stops moving a popup that has
                // been dismissed.
                relativeTo.removeComponentListener(componentListener)
            }
        })
        // Show initial open files
        component.setSearchResults(searchService.getOpenFiles(FILE_LIMIT, getCurrentReferenceUris()))
        popupShowPoint = updatePopupLocation(relativeTo)
        popup.show(popupShowPoint)
    }

    internal fun updatePopupLocation(relativeTo: JComponent): RelativePoint {
        // With no border both insets are 0. With a top inset of 4 and a height of 300, the point
        // becomes y = -296, so the popup's top edge sits 296 pixels above the anchor.
        val topOffset = relativeTo.border?.getBorderInsets(relativeTo)?.top ?: 0
        val leftOffset = relativeTo.border?.getBorderInsets(relativeTo)?.left ?: 0
        return RelativePoint(
            relativeTo,
            Point(leftOffset, -minPopupSize.height + topOffset),
        )
    }

    fun setSearchQuery(query: String) {
        // Results arrive through the callback, not as a return value, and replace the list
        // currently shown.
        searchService.search(query, FILE_LIMIT, getCurrentReferenceUris()) {
            component.setSearchResults(it)
        }
    }

    internal fun addFile(files: List<VirtualFile>) {
        files.forEach {
            EditFileInWorkingSetAdditionListener.onWorkingSetAddition(project, it)
        }
        // After adding, the list is refreshed so the added files disappear. A non-empty query is
        // run again; otherwise the list falls back to open files.
        val inputText = component.searchInput.text
        if (inputText.isNotEmpty()) {
            setSearchQuery(component.searchInput.text)
        } else {
            component.setSearchResults(searchService.getOpenFiles(FILE_LIMIT, getCurrentReferenceUris()))
        }
    }

    fun closePopup() {
        popup.cancel()
    }

    fun addAllOpenFiles(){
        // At most FILE_LIMIT open files not yet in the working set are added, and then the popup
        // closes.
        val openFiles = searchService.getOpenFiles(FILE_LIMIT, getCurrentReferenceUris())
        val files = openFiles.map { it.file }
        addFile(files)
        closePopup()
    }

    companion object {
        /**
         * Caps every result list, whether search results or open files, at 15 entries.
         */
        private const val FILE_LIMIT = 15
    }
}
