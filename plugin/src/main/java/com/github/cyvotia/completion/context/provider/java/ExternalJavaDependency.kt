package com.github.cyvotia.completion.context.provider.java

/**
 * A library the file's module depends on, by its Maven coordinates.
 */
data class ExternalJavaDependency(val groupId: String, val artifactId: String, val version: String)
