package com.github.cyvotia.edit.message

import javax.swing.SwingUtilities
import javax.swing.Timer

/**
 * Writes queued text a few characters at a time, so that an answer appears as if typed. Works on
 * the event dispatch thread; the listeners run once the queue is written out by [flush] or dropped
 * by [stop].
 */
class TypeWriter(private val write: (String) -> Unit) {
    private val queue = StringBuilder()
    private val onComplete = mutableListOf<() -> Unit>()
    private val timer = Timer(TICK_MILLIS) { writeNext(CHARS_PER_TICK) }

    /** Queues the text; on the event dispatch thread. */
    fun type(text: String) {
        queue.append(text)
        if (!timer.isRunning) timer.start()
    }

    fun addOnCompleteListener(listener: () -> Unit) {
        SwingUtilities.invokeLater { onComplete.add(listener) }
    }

    /** Writes the rest at once, after what is queued on the event dispatch thread so far. */
    fun flush() {
        SwingUtilities.invokeLater {
            writeNext(queue.length)
            complete()
        }
    }

    /** Drops the rest. */
    fun stop() {
        SwingUtilities.invokeLater {
            queue.setLength(0)
            complete()
        }
    }

    private fun writeNext(count: Int) {
        if (queue.isEmpty()) {
            timer.stop()
            return
        }
        val end = minOf(count, queue.length)
        val text = queue.substring(0, end)
        queue.delete(0, end)
        write(text)
    }

    private fun complete() {
        timer.stop()
        val listeners = onComplete.toList()
        onComplete.clear()
        listeners.forEach { it() }
    }

    private companion object {
        const val TICK_MILLIS = 15
        const val CHARS_PER_TICK = 8
    }
}
