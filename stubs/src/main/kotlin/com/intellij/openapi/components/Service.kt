// Stand-in for the IntelliJ Platform's @Service annotation: marks a class as a service of the given level.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service(vararg val value: Level) {
    enum class Level { APP, PROJECT }
}
