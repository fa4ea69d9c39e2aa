// Stand-in for the IntelliJ Platform's BuildNumber: the host's product code.
package com.intellij.openapi.application

class BuildNumber(val productCode: String)
