package com.github.cyvotia.completion.context.provider.java

import com.intellij.openapi.vfs.VirtualFile

/**
 * context is mutable so later results can replace it in place.
 */
internal data class ActiveFile(
    val file: VirtualFile,
    var context: JavaContextResult?,
)
