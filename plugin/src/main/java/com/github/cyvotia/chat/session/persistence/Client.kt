package com.github.cyvotia.chat.session.persistence

import com.intellij.openapi.application.ApplicationInfo

/**
 * The IDE a session was stored from, by its product code.
 */
data class Client(val productCode: String = ApplicationInfo.getInstance().build.productCode)
