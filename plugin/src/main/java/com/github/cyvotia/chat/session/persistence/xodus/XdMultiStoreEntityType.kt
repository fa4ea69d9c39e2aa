package com.github.cyvotia.chat.session.persistence.xodus

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType

/**
 * An entity type that the chat and the edit stores both hold: it works in the store whose
 * transaction the current thread runs in.
 */
abstract class XdMultiStoreEntityType<T : XdEntity> : XdNaturalEntityType<T>()
