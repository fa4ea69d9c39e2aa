package com.github.cyvotia.platform.utils

object UiVersionUtil {
    /**
     * Whether the IDE shows its new UI: on unless the "ide.experimental.ui" property is false.
     */
    fun isNewUIEnabled(): Boolean = System.getProperty("ide.experimental.ui", "true").toBoolean()
}
