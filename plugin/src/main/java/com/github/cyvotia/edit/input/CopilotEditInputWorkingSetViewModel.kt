/*
 * Keeps a list of up to ten files for the edit input, tracks which of them have pending content
 * changes, and sends typed events to subscribed callbacks. Adding a file also registers it with
 * the document service, whose callbacks send accepted changes, removed temporary files and newly
 * created files back into this list. New content goes through markItemUpdated to the service, and
 * accepting or discarding passes through the service before the item's pending flag is cleared.
 */
package com.github.cyvotia.edit.input

import com.github.cyvotia.edit.input.CopilotEditInputWorkingSetViewModel.Topic.ItemAdded
import com.github.cyvotia.edit.input.CopilotEditInputWorkingSetViewModel.Topic.ItemCountChanged
import com.github.cyvotia.edit.input.CopilotEditInputWorkingSetViewModel.Topic.ItemRemoved
import com.github.cyvotia.edit.input.CopilotEditInputWorkingSetViewModel.Topic.ItemUpdateResolved
import com.github.cyvotia.edit.input.CopilotEditInputWorkingSetViewModel.Topic.ItemUpdated
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class CopilotEditInputWorkingSetViewModel(val project: Project) {
    /**
     * The type parameter of each topic fixes the callback signature its subscribers supply, and
     * getListener's unchecked cast depends on that match.
     */
    sealed class Topic<Listener> {
        data object ItemAdded : Topic<(file: VirtualFile) -> Unit>()
        data object ItemRemoved : Topic<(file: VirtualFile) -> Unit>()
        data object ItemUpdated : Topic<(file: VirtualFile, content: String) -> Unit>()
        data object ItemUpdateResolved : Topic<(file: VirtualFile) -> Unit>()
        data object ItemCountChanged : Topic<() -> Unit>()
    }

    /**
     * These callbacks are wired at construction, so service events reach this list; a new file
     * that is already listed, or that arrives at the limit, is ignored by addItem.
     */
    val documentService = CopilotEditDocumentService(project).apply {
        setOnChangesAccepted { file -> resolveItemUpdates(file) }
        setOnTemporaryFileRemoved { file -> removeItem(file) }
        setOnNewFileCreated { file -> addItem(file) }
    }

    private var items = mutableListOf<Item>()
    private var listeners = mutableMapOf<Topic<*>, MutableList<Any>>()
    val maxItemsCount = 10

    val workingSetFiles: List<VirtualFile>
        get() = items.map { it.file }

    val hasPendingUpdates: Boolean
        get() = items.any { it.updated }

    val itemsCount: Int
        get() = items.count()

    /**
     * A listener equal to one already stored for the topic is not added again, so subscribing the
     * same instance twice still calls it once per event.
     */
    fun <L : Any> subscribe(topic: Topic<L>, listener: L) {
        if (!listeners.containsKey(topic)) {
            listeners[topic] = mutableListOf(listener)
        } else if (listeners[topic]!!.none { it == listener }) {
            listeners[topic]!!.add(listener)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <L : Any> getListener(topic: Topic<L>): List<L> {
        return listeners[topic]?.map { it as L } ?: listOf()
    }

    fun addItem(file: VirtualFile) {
        // With ten items, an eleventh file is dropped silently and no event fires.
        if (items.any { it.file == file } || itemsCount == maxItemsCount) {
            return
        }

        items.add(Item(file))
        documentService.trackFile(file)
        getListener(ItemAdded).forEach { it.invoke(file) }
        getListener(ItemCountChanged).forEach { it.invoke() }
    }

    fun markItemUpdated(file: VirtualFile, newContent: String) {
        val item = items.firstOrNull { it.file == file }
            ?: return

        documentService.updateFileContent(file, newContent)
        // ItemUpdated fires only when the flag goes from false to true; later edits while it is
        // pending update content but send no event.
        if (documentService.hasChanges(file)) {
            val wasUpdated = item.updated
            item.updated = true

            if (!wasUpdated) {
                getListener(ItemUpdated).forEach { it.invoke(file, newContent) }
            }
        }
    }

    fun removeItem(file: VirtualFile) {
        if (items.removeAll { it.file == file }) {
            getListener(ItemRemoved).forEach { it.invoke(file) }
            getListener(ItemCountChanged).forEach { it.invoke() }
        }
    }

    fun clearItems() {
        if (items.isEmpty()) {
                return
            }
        // Removal events fire after the list is emptied, so listeners already see a count of zero;
        // ItemCountChanged fires once, not once per file.
        val copy = items.toList()
        items.clear()

        copy.forEach { item ->
            getListener(ItemRemoved).forEach { it.invoke(item.file) }
        }

        getListener(ItemCountChanged).forEach { it.invoke() }
    }

    fun resolveItemUpdates(file: VirtualFile) {
        val item = items.firstOrNull { it.file == file }
            ?: return

        // The flag is reset and the event sent even if the item had no pending update.
        item.updated = false
        getListener(ItemUpdateResolved).forEach { it.invoke(file) }
    }

    fun showDiff(file: VirtualFile) {
        documentService.showDiff(file)
    }

    fun acceptChanges(file: VirtualFile) {
        documentService.acceptChanges(file)
        resolveItemUpdates(file)
    }

    fun discardChanges(file: VirtualFile) {
        documentService.discardChanges(file)
        resolveItemUpdates(file)
    }

    fun acceptAllChanges() {
        // filter builds a separate list first, so flags cleared during the loop do not disturb the
        // iteration.
        items.filter { it.updated }.forEach { acceptChanges(it.file) }
    }

    fun discardAllChanges() {
        items.filter { it.updated }.forEach { discardChanges(it.file) }
    }

    class Item(
        val file: VirtualFile
    ) {
        var updated: Boolean = false
    }
}
