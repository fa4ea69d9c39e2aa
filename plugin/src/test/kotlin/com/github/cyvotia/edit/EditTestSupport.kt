package com.github.cyvotia.edit

/** Waits up to 30 s for the condition. */
fun awaitTrue(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(50)
    }
}
