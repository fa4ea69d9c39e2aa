// Stand-in for the host IDE's DiffDialogHints: where a diff is shown.
package com.intellij.diff

class DiffDialogHints private constructor(val inFrame: Boolean) {
    companion object {
        @JvmField val DEFAULT = DiffDialogHints(false)
        @JvmField val FRAME = DiffDialogHints(true)
    }
}
