// Stand-in for the IntelliJ Platform's @Storage annotation: the file a state is stored in.
package com.intellij.openapi.components

@Retention(AnnotationRetention.RUNTIME)
annotation class Storage(val value: String = "")
