package com.github.cyvotia.edit

import com.github.cyvotia.lang.agent.languageServerDirectory

/** Points the plugin at the language server's stand-in. */
fun useLanguageServerStandIn() {
    System.setProperty("cyvotia.agent.dir", languageServerDirectory().toString())
}

/** Waits up to 30 s for the condition. */
fun awaitTrue(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(50)
    }
}
