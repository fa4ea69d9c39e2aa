// Stand-in for the host IDE's DialogWrapper: only its "do not ask again" option.
package com.intellij.openapi.ui

abstract class DialogWrapper {
    interface DoNotAskOption {
        fun isToBeShown(): Boolean
        fun setToBeShown(toBeShown: Boolean, exitCode: Int)
        fun canBeHidden(): Boolean
        fun shouldSaveOptionsOnCancel(): Boolean
        fun getDoNotShowMessage(): String
    }
}
