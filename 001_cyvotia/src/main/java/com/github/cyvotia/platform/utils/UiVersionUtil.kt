package com.github.cyvotia.platform.utils

import com.intellij.ui.ExperimentalUI

object UiVersionUtil {
    /**
     * Whether the IDE shows its new UI.
     */
    fun isNewUIEnabled(): Boolean = ExperimentalUI.isNewUI()
}
