// Stand-in for the IntelliJ Platform's Disposer: a parent/child tree of Disposables; disposing a parent disposes
// its children first (last registered first).
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap

object Disposer {
    private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
    private val parents = IdentityHashMap<Disposable, Disposable>()
    private val disposed = Collections.newSetFromMap(IdentityHashMap<Disposable, Boolean>())

    @JvmStatic
    fun newDisposable(): Disposable = object : Disposable {
        override fun dispose() {}
    }

    @JvmStatic
    fun register(parent: Disposable, child: Disposable) {
        check(tryRegister(parent, child)) { "Parent is already disposed: $parent" }
    }

    @JvmStatic
    fun tryRegister(parent: Disposable, child: Disposable): Boolean = synchronized(this) {
        if (parent in disposed) return false
        parents.remove(child)?.let { children[it]?.remove(child) }
        children.getOrPut(parent) { mutableListOf() }.add(child)
        parents[child] = parent
        true
    }

    @JvmStatic
    fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

    @JvmStatic
    fun dispose(disposable: Disposable) {
        val kids = synchronized(this) {
            if (!disposed.add(disposable)) return
            parents.remove(disposable)?.let { children[it]?.remove(disposable) }
            children.remove(disposable).orEmpty().reversed()
        }
        // If a child's dispose() throws, the remaining children and the parent are not disposed
        // here; the platform goes on and rethrows afterwards.
        kids.forEach { dispose(it) }
        disposable.dispose()
    }
}
