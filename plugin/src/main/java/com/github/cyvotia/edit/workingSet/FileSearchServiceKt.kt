@file:JvmName("FileSearchServiceKt")

package com.github.cyvotia.edit.workingSet

import com.intellij.openapi.project.Project

/**
 * Each call builds a new instance, so cancelling the previous search only works across calls on
 * the same instance.
 */
fun FileSearchService(project: Project): FileSearchService = FileSearchServiceImpl(project)
