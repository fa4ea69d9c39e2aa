// Stand-in for the IntelliJ Platform's Configurable: a page of the settings dialog.
package com.intellij.openapi.options

interface Configurable
