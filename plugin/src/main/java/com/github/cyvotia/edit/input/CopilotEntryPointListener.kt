/*
 * Callback contract for handing over entry-point content with an optional project.
 */
package com.github.cyvotia.edit.input

import com.intellij.openapi.project.Project

interface CopilotEntryPointListener {
    fun onEntryPoint(content: String, project: Project?)
}
