// Stand-in for the IntelliJ Platform's Module: a part of a project; here a project is one module, its folder.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project

class Module(val project: Project) {
    val name: String get() = project.name
}
