/*
 * Pairs a virtual file with its Java context, which may be null and can be replaced later.
 */
package com.github.cyvotia.completion.context.provider.java

import com.intellij.openapi.vfs.VirtualFile

internal data class ActiveFile(
    val file: VirtualFile,
    var context: JavaContextResult?
)
