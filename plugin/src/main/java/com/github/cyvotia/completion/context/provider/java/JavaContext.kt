/*
 * Context of one Java file: its URI, its Java version, and local and external dependencies.
 */
package com.github.cyvotia.completion.context.provider.java

data class JavaContext(
    val file: String,
    val javaVersion: String?,
    val localImports: Set<LocalJavaImport>,
    val externalDependencies: Set<ExternalJavaDependency>,
)
