// Stand-in for the IntelliJ Platform's FileEditorManagerEvent: the selected file changed.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.vfs.VirtualFile

class FileEditorManagerEvent(val oldFile: VirtualFile?, val newFile: VirtualFile?)
