package com.github.cyvotia.chat.session.persistence

import com.intellij.openapi.application.ApplicationInfo

/**
 * The IDE a session was held in, stored with the session.
 */
data class Client(
    val name: String = ApplicationInfo.getInstance().build.productCode,
)
