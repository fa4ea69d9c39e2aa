/*
 * Tells whether a found file lies in the project or a library.
 */
package com.github.cyvotia.chat.references

enum class FileSource {
    PROJECT, LIBRARY
}
