package com.github.cyvotia.util

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * A scope named [name] whose children fail independently, running on [context]. Its callers block
 * (they wait for the language server, or run blocking code of their own), so by default it runs on
 * the IO threads, leaving the few Default threads free.
 */
fun CoroutineScope(name: String, context: CoroutineContext = Dispatchers.IO): kotlinx.coroutines.CoroutineScope =
    kotlinx.coroutines.CoroutineScope(SupervisorJob() + context + CoroutineName(name))
