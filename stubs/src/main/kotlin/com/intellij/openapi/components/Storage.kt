// Stand-in for the IntelliJ Platform's @Storage annotation: the file a state is stored in, and whether it is shared
// with the user's other machines (this host shares nothing).
package com.intellij.openapi.components

@Retention(AnnotationRetention.RUNTIME)
annotation class Storage(val value: String = "", val roamingType: RoamingType = RoamingType.DEFAULT)
