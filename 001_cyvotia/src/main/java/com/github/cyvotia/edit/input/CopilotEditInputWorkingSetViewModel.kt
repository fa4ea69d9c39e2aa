package com.github.cyvotia.edit.input

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class CopilotEditInputWorkingSetViewModel(val project: Project) {
    /**
     * Accepting changes through the document service clears the item's updated flag.
     */
    private val documentService = CopilotEditDocumentService(project).apply {
        setOnChangesAccepted { file -> resolveItemUpdates(file) }
    }

    private var handlers: MutableMap<Topic, MutableList<(VirtualFile) -> Unit>> = mutableMapOf()
    var items: MutableList<Item> = mutableListOf()
    val hasPendingUpdates
        get() = items.any { it.updated }
    val itemsCount
        get() = items.count()

    /**
     * A handler instance already registered for a topic is not added again.
     */
    fun subscribe(topic: Topic, handler: (VirtualFile) -> Unit) {
        if (!handlers.containsKey(topic)) {
            handlers[topic] = mutableListOf(handler)
        } else {
            val handlerList = handlers[topic]!!
            if (!handlerList.contains(handler)) {
                handlerList.add(handler)
            }
        }
    }

    fun addItem(file: VirtualFile) {
        // One item per file. Adding the same file again tracks nothing and fires no event.
        if (items.any { it.file == file }) return
        val item = Item(file)
        items.add(item)
        documentService.trackFile(file)
        handlers[Topic.ItemAdded]?.forEach { it(file) }
    }

    fun markItemUpdated(file: VirtualFile, newContent: String) {
        val item = items.firstOrNull { it.file == file } ?: return
        documentService.updateFileContent(file, newContent)
        // Only mark as updated if there are actual changes
        if (documentService.hasChanges(file)) {
            val wasNotUpdated = !item.updated
            item.updated = true
            // ItemUpdated fires only when the flag turns from false to true, not on every later
            // content change.
            if (wasNotUpdated) {
                handlers[Topic.ItemUpdated]?.forEach { it(file) }
            }
        }
    }

    fun removeItem(file: VirtualFile) {
        val removed = items.removeIf { it.file == file }
        if (removed) {
            handlers[Topic.ItemRemoved]?.forEach { it(file) }
        }
    }

    fun clearItems() {
        if (items.isEmpty()) return
        // Handlers run after the list is already empty, so they see no remaining items.
        val snapshot = items.toList()
        items.clear()
        snapshot.forEach { item -> handlers[Topic.ItemRemoved]?.forEach { it(item.file) } }
    }

    fun resolveItemUpdates(file: VirtualFile) {
        val item = items.firstOrNull { it.file == file } ?: return
        // ItemUpdateResolved fires even if the item was not marked updated.
        item.updated = false
        handlers[Topic.ItemUpdateResolved]?.forEach { it(file) }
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
        // The filter copies the list first, so clearing flags during the loop cannot disturb the
        // iteration.
        items.filter { it.updated }.forEach { acceptChanges(it.file) }
    }

    fun discardAllChanges() {
        items.filter { it.updated }.forEach { discardChanges(it.file) }
    }

    sealed class Topic {
        data object ItemAdded : Topic()
        data object ItemRemoved : Topic()
        data object ItemUpdated : Topic()
        data object ItemUpdateResolved : Topic()
    }

    class Item(val file: VirtualFile) {
        var updated: Boolean = false
    }
}
