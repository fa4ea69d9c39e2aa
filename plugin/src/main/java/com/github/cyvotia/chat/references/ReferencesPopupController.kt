/*
 * Builds a focusable popup around ReferencesPopupComponent and fills it from FileSearchService.
 * show lists the open files, and setSearchQuery replaces them with search results. Picking files
 * publishes each one as a reference addition and then closes the popup. Each lookup recomputes the
 * excluded URIs from the session's current references.
 */
package com.github.cyvotia.chat.references

import com.github.cyvotia.chat.session.ChatSessionController
import com.github.cyvotia.platform.utils.getUri
import com.github.cyvotia.ui.popup.showAbove
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Dimension
import javax.swing.JComponent

/**
 * The popup that adds file references to the chat input: the open files first, then what the
 * search finds; files already referenced are left out.
 */
class ReferencesPopupController(
    private val project: Project,
    private val chatSessionController: ChatSessionController,
) {
    private val searchService = FileSearchService(project)

    val component = ReferencesPopupComponent(this, true, ::addFiles)

    /**
     * The search input is the preferred focus component, so typing starts a query as soon as the
     * popup opens.
     */
    private val popup: JBPopup = JBPopupFactory.getInstance()
        .createComponentPopupBuilder(component, component.searchInput)
        .setFocusable(true)
        .setRequestFocus(true)
        .setMinSize(Dimension(435, 300))
        .createPopup()

    private fun referencedUris(): Set<String> = chatSessionController.currentReferences.map { it.getUri() }.toSet()

    fun show(relativeTo: JComponent) {
        component.setSearchResults(searchService.getOpenFiles(FILE_LIMIT, referencedUris()))
        popup.showAbove(relativeTo)
    }

    fun setSearchQuery(query: String) {
        // Each call of the consumer replaces the list shown, with at most 15 files.
        searchService.search(query, FILE_LIMIT, referencedUris()) { component.setSearchResults(it) }
    }

    private fun addFiles(files: List<VirtualFile>) {
        files.forEach { ChatReferenceAdditionListener.onReferenceAddition(project, it) }
        // The popup closes only after all additions are published, and it closes even when the
        // list is empty.
        popup.cancel()
    }

    fun addAllOpenFiles() {
        // Adds up to 15 open files that are not yet referenced, then closes the popup.
        addFiles(searchService.getOpenFiles(FILE_LIMIT, referencedUris()).map { it.file })
    }

    private companion object {
        const val FILE_LIMIT = 15
    }
}
