/*
 * Declares a lookup that gives a Java context result, or null, for a virtual file, plus a
 * same-named factory that returns the default implementation.
 */
package com.github.cyvotia.completion.context.provider.java

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope

internal interface JavaContextService {
    fun contextForFile(file: VirtualFile): JavaContextResult?
}

internal fun JavaContextService(scope: CoroutineScope, project: Project): JavaContextService = DefaultJavaContextService(scope, project)
