// Stand-in for the IntelliJ Platform's Promise: a result to come, with callbacks.
package org.jetbrains.concurrency

import java.util.function.Consumer

interface Promise<T> {
    enum class State { PENDING, SUCCEEDED, REJECTED }

    fun getState(): State
    fun isSucceeded(): Boolean = getState() == State.SUCCEEDED
    fun onSuccess(handler: Consumer<in T>): Promise<T>
    fun onError(handler: Consumer<in Throwable>): Promise<T>

    /** Waits up to [timeout] ms; throws TimeoutException when still pending, the error when rejected. */
    fun blockingGet(timeout: Int): T?
}
