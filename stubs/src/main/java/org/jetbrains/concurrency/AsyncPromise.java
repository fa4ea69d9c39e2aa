// Stand-in for the IntelliJ Platform's AsyncPromise: a CancellablePromise over a CompletableFuture. Callbacks
// added after completion run at once; onError handlers get the error itself (cancellation included).
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

/**
 * Every method delegates to one CompletableFuture: setResult and setError complete it, and
 * getState reads PENDING until it is done, then REJECTED for an exceptional or cancelled
 * completion. onError hands its handler the cause taken out of a CompletionException.
 */
public class AsyncPromise<T> implements CancellablePromise<T> {
    private final CompletableFuture<T> future = new CompletableFuture<>();

    public void setResult(T result) {
        future.complete(result);
    }

    public boolean setError(Throwable error) {
        return future.completeExceptionally(error);
    }

    public boolean setError(String message) {
        return setError(new RuntimeException(message));
    }

    @Override
    public State getState() {
        if (!future.isDone()) return State.PENDING;
        return future.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
    }

    public boolean isRejected() {
        return getState() == State.REJECTED;
    }

    @Override
    public AsyncPromise<T> onSuccess(Consumer<? super T> handler) {
        future.thenAccept(handler);
        return this;
    }

    @Override
    public AsyncPromise<T> onError(Consumer<? super Throwable> handler) {
        future.whenComplete((result, error) -> {
            if (error != null) handler.accept(error instanceof CompletionException && error.getCause() != null ? error.getCause() : error);
        });
        return this;
    }

    @Override
    public T blockingGet(int timeout) throws TimeoutException, ExecutionException {
        try {
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ExecutionException(e);
        }
    }

    @Override
    public void cancel() {
        cancel(true);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
}
