package com.github.cyvotia.util

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * A scope named [name] whose children fail independently, running on [context].
 */
fun CoroutineScope(name: String, context: CoroutineContext = Dispatchers.Default): kotlinx.coroutines.CoroutineScope =
    kotlinx.coroutines.CoroutineScope(SupervisorJob() + context + CoroutineName(name))
