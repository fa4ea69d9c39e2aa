package com.github.cyvotia.edit.workingSet

import com.github.cyvotia.ui.component.FileSearchResultsList
import com.intellij.openapi.vfs.VirtualFile

/**
 * The files found for the working-set popup; a double click picks the selected ones.
 */
class WorkingSetPopupSearchResultsComponent(onSelection: (List<VirtualFile>) -> Unit) :
    FileSearchResultsList<FileSearchResult>(onSelection, { it.file }, { it.icon }, { it.name }, { it.presentablePath })
