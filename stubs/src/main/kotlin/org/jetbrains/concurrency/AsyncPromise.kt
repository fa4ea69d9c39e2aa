// Stand-in for the IntelliJ Platform's AsyncPromise: a CancellablePromise over a CompletableFuture.
package org.jetbrains.concurrency

import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

open class AsyncPromise<T> : CancellablePromise<T> {
    private val future = CompletableFuture<T>()

    fun setResult(result: T?) {
        @Suppress("UNCHECKED_CAST")
        future.complete(result as T)
    }

    fun setError(error: Throwable): Boolean = future.completeExceptionally(error)

    fun setError(message: String): Boolean = setError(RuntimeException(message))

    override fun getState(): Promise.State = when {
        !future.isDone -> Promise.State.PENDING
        future.isCompletedExceptionally -> Promise.State.REJECTED
        else -> Promise.State.SUCCEEDED
    }

    fun isRejected(): Boolean = getState() == Promise.State.REJECTED

    override fun onSuccess(handler: Consumer<in T>): AsyncPromise<T> = apply {
        future.thenAccept { handler.accept(it) }
    }

    override fun onError(handler: Consumer<in Throwable>): AsyncPromise<T> = apply {
        future.exceptionally { e ->
            handler.accept(if (e is java.util.concurrent.CompletionException) e.cause ?: e else e)
            null
        }
    }

    override fun blockingGet(timeout: Int): T? = try {
        future.get(timeout.toLong(), TimeUnit.MILLISECONDS)
    } catch (e: ExecutionException) {
        throw e.cause ?: e
    }

    override fun cancel() {
        cancel(true)
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = future.cancel(mayInterruptIfRunning)
    override fun isCancelled(): Boolean = future.isCancelled
    override fun isDone(): Boolean = future.isDone
    override fun get(): T = future.get()
    override fun get(timeout: Long, unit: TimeUnit): T = future.get(timeout, unit)
}
