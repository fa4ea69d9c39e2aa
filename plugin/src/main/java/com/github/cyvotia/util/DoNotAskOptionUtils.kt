/*
 * Links a stored "suppressed" flag, reached through two lambdas, to a dialog's do-not-ask
 * checkbox, flipping it between shown and suppressed.
 */
package com.github.cyvotia.util

import com.intellij.openapi.ui.DialogWrapper

class DoNotAskOptionUtils(
        private val getSuppressed: () -> Boolean,
        private val setSuppressed: (Boolean) -> Unit,
) : DialogWrapper.DoNotAskOption {
    override fun isToBeShown() = !getSuppressed()

    override fun setToBeShown(value: Boolean, exitCode: Int) =
            setSuppressed(!value)

    override fun canBeHidden() = true

    /**
     * Cancelling the dialog leaves the stored flag unchanged.
     */
    override fun shouldSaveOptionsOnCancel() = false

    override fun getDoNotShowMessage() = "Do not ask again"
}
