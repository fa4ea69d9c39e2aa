// Stand-in for the IntelliJ Platform's FileEditorManagerListener: hears which opened file is selected.
package com.intellij.openapi.fileEditor

import com.intellij.util.messages.Topic

interface FileEditorManagerListener {
    fun selectionChanged(event: FileEditorManagerEvent) {}

    companion object {
        @JvmField
        val FILE_EDITOR_MANAGER = Topic("file editor events", FileEditorManagerListener::class.java)
    }
}
