// Stand-in for the IntelliJ Platform's Promise: a result to come, with callbacks. Java, so that Kotlin callers
// may write both `state` / `isSucceeded` and `getState()` / `isSucceeded()`.
package org.jetbrains.concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

public interface Promise<T> {
    enum State { PENDING, SUCCEEDED, REJECTED }

    State getState();

    default boolean isSucceeded() {
        return getState() == State.SUCCEEDED;
    }

    Promise<T> onSuccess(Consumer<? super T> handler);

    Promise<T> onError(Consumer<? super Throwable> handler);

    /** Waits up to {@code timeout} ms for the result. */
    T blockingGet(int timeout) throws TimeoutException, ExecutionException;
}
