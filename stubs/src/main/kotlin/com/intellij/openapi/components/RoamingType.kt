// Stand-in for the IntelliJ Platform's RoamingType: whether a stored state is shared with the user's other machines.
package com.intellij.openapi.components

enum class RoamingType { DEFAULT, DISABLED }
