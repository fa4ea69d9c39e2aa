package com.github.cyvotia.chat.references

import com.github.cyvotia.ui.component.FileSearchResultsList
import com.intellij.openapi.vfs.VirtualFile

/**
 * The files found for the reference popup; a double click picks the selected ones.
 */
class ReferencesPopupSearchResultsComponent(onSelection: (List<VirtualFile>) -> Unit) :
    FileSearchResultsList<FileSearchResult>(onSelection, { it.file }, { it.icon }, { it.fileName }, { it.path })
