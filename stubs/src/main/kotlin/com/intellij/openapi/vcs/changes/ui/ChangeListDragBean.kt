// Stand-in for the host IDE's ChangeListDragBean: the changes and unversioned or ignored files dragged from a changes view.
package com.intellij.openapi.vcs.changes.ui

import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.changes.Change

class ChangeListDragBean(val changes: List<Change>, val unversionedFiles: List<FilePath>, val ignoredFiles: List<FilePath>)
