// Stand-in for the IntelliJ Platform's @RequiresBackgroundThread: documents that a function must not run on the EDT.
package com.intellij.util.concurrency.annotations

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
@Retention(AnnotationRetention.BINARY)
annotation class RequiresBackgroundThread
