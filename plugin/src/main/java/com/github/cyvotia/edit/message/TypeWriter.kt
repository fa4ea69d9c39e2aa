package com.github.cyvotia.edit.message

import javax.swing.SwingUtilities
import javax.swing.Timer

/**
 * Writes queued chunks of text one per tick, so that an answer appears as it is typed; each chunk
 * is written whole, as the message keeps it. Works on the event dispatch thread; the listeners run
 * once the queue is written out by [flush] or dropped by [stop].
 */
class TypeWriter(private val write: (String) -> Unit) {
    private val queue = ArrayDeque<String>()
    private val onComplete = mutableListOf<() -> Unit>()
    private val timer = Timer(TICK_MILLIS) { writeNext(1) }

    /** Queues the text; on the event dispatch thread. */
    fun type(text: String) {
        queue.addLast(text)
        if (!timer.isRunning) timer.start()
    }

    fun addOnCompleteListener(listener: () -> Unit) {
        SwingUtilities.invokeLater { onComplete.add(listener) }
    }

    /** Writes the rest at once, after what is queued on the event dispatch thread so far. */
    fun flush() {
        SwingUtilities.invokeLater {
            writeNext(queue.size)
            complete()
        }
    }

    /** Drops the rest. */
    fun stop() {
        SwingUtilities.invokeLater {
            queue.clear()
            complete()
        }
    }

    private fun writeNext(count: Int) {
        repeat(count) { queue.removeFirstOrNull()?.let(write) }
        if (queue.isEmpty()) timer.stop()
    }

    private fun complete() {
        timer.stop()
        val listeners = onComplete.toList()
        onComplete.clear()
        listeners.forEach { it() }
    }

    private companion object {
        const val TICK_MILLIS = 30
    }
}
