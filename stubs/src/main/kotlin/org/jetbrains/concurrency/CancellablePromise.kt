// Stand-in for the IntelliJ Platform's CancellablePromise: a Promise that is also a Future and can be cancelled.
package org.jetbrains.concurrency

import java.util.concurrent.Future

interface CancellablePromise<T> : Promise<T>, Future<T> {
    fun cancel()
}
