// Stand-in for the IntelliJ Platform's @State annotation: names the stored state of a PersistentStateComponent.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class State(val name: String, val storages: Array<Storage> = [])
