// Stand-in for the IntelliJ Platform's DumbAware: marks something usable while indexing (always, here).
package com.intellij.openapi.project

interface DumbAware
