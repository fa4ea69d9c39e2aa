// Stand-in for the IntelliJ Platform's CancellablePromise: a Promise that is also a Future and can be cancelled.
package org.jetbrains.concurrency;

import java.util.concurrent.Future;

public interface CancellablePromise<T> extends Promise<T>, Future<T> {
    void cancel();
}
