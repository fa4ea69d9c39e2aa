/*
 * Tells whether a result came from the project or from libraries.
 */
package com.github.cyvotia.edit.workingSet

enum class FileSource {
    PROJECT, LIBRARY
}
