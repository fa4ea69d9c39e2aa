/*
 * Declares how callers register and unregister context providers and subscribe to update requests,
 * with each command's result arriving later as a cancellable promise; the factory function below
 * supplies the implementation.
 */
package com.github.cyvotia.completion.context.provider

import com.github.cyvotia.completion.context.provider.command.ContextUpdateRequest
import com.github.cyvotia.completion.context.provider.command.RegisterContextProvidersCommand
import com.github.cyvotia.completion.context.provider.command.RegisterContextProvidersResponse
import com.github.cyvotia.completion.context.provider.command.UnregisterContextProvidersCommand
import com.github.cyvotia.completion.context.provider.command.UnregisterContextProvidersResponse

import org.jetbrains.concurrency.CancellablePromise

/**
 * Forwards provider registration commands to the agent and returns their pending results.
 */
interface ContextProviderService {
    /**
     * The returned promise settles with the response once the command completes, so callers must
     * wait on it.
     */
    fun registerProviders(command: RegisterContextProvidersCommand): CancellablePromise<RegisterContextProvidersResponse>
    fun unregisterProviders(command: UnregisterContextProvidersCommand): CancellablePromise<UnregisterContextProvidersResponse>
    /**
     * The listener runs once per incoming update request, and no handle is returned for removing
     * it.
     */
    fun onContextUpdateRequest(listener: (ContextUpdateRequest) -> Unit)
}

/**
 * Every call builds a new LSP-backed instance.
 */
fun ContextProviderService(): ContextProviderService = LspContextProviderService()
