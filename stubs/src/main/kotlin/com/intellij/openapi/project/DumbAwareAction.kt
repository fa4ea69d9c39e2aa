// Stand-in for the IntelliJ Platform's DumbAwareAction: an action usable while indexing.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import javax.swing.Icon

abstract class DumbAwareAction(text: String?, description: String?, icon: Icon?) : AnAction(text, description, icon),
    DumbAware {
    constructor() : this(null, null, null)
    constructor(text: String?) : this(text, null, null)
    constructor(icon: Icon?) : this(null, null, icon)
}
