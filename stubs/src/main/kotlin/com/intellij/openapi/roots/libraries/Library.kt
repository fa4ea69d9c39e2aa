// Stand-in for the IntelliJ Platform's Library: a library a module depends on.
package com.intellij.openapi.roots.libraries

interface Library {
    val presentableName: String
}
