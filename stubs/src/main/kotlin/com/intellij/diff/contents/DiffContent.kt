// Stand-in for the host IDE's DiffContent: one side of a diff.
package com.intellij.diff.contents

import com.intellij.openapi.fileTypes.FileType

interface DiffContent {
    val contentType: FileType?
}
