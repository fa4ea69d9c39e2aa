/*
 * Defines the contract for completion context providers and a companion registry that turns a Java
 * provider on or off from feature flags and tells a shared service about it. Lookups go only to
 * providers currently in the registry. A provider either returns items at once, or returns an
 * update channel, which is stored by provider id and file URI while the file is reported as
 * pending. Later update requests from the service find that channel and handle it on the
 * companion's coroutine scope.
 */
package com.github.cyvotia.completion.context.provider

import com.github.cyvotia.completion.context.provider.command.ContextProviderSelector
import com.github.cyvotia.completion.context.provider.command.RegisterContextProviderRequest
import com.github.cyvotia.completion.context.provider.command.RegisterContextProvidersCommand
import com.github.cyvotia.completion.context.provider.command.UnregisterContextProviderRequest
import com.github.cyvotia.completion.context.provider.command.UnregisterContextProvidersCommand
import com.github.cyvotia.completion.context.provider.java.JavaContextProvider
import com.github.cyvotia.featureflags.CopilotFeatureFlags
import com.github.cyvotia.github.feature.FeatureFlagService
import com.github.cyvotia.platform.utils.isJavaFile
import com.github.cyvotia.platform.utils.toVirtualFileByUrlOrNull
import com.github.cyvotia.platform.utils.getUri
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

interface ContextProvider {
    val id: String
    val selector: ContextProviderSelector

    fun init(scope: CoroutineScope)

    /**
     * A null result makes the companion lookup return null as well.
     */
    fun contextForFile(file: VirtualFile): FileContextResult?

    companion object {
        private val scope = com.github.cyvotia.util.CoroutineScope("ContextProvider")
        private val featureFlagService = FeatureFlagService
        val contextProviderService = ContextProviderService()
        private val isRegistered = AtomicBoolean(false)
        private val contextProviders = ConcurrentHashMap<String, ContextProvider>()
        internal val contextUpdates =
            ConcurrentHashMap<ContextUpdateKey, ReceiveChannel<List<ContextItem>>>()

        // Either the flag or the system property enables it. The property must be exactly "true"
        // or "false" (strict, case-sensitive parse). Any other value, a missing property or a
        // failure reading it counts as false.
        private fun isJavaContextEnabled(flags: CopilotFeatureFlags) =

            flags.isJavaContextProviderEnabled || try {
                System.getProperty("copilot.java-context.enabled")?.toBooleanStrictOrNull() ?: false
            } catch (t: Throwable) {
                false
            }

        // Only Java files are looked up, and always with the Java provider's id. Any other file
        // gives null without asking a provider.
        @JvmStatic
        fun contextForFile(file: VirtualFile) =
            when (file.isJavaFile) {
                true -> contextForFile(JavaContextProvider.id, file)
                else -> null
            }

        // A URL string that does not resolve to a virtual file yields null.
        @JvmStatic
        fun contextForFile(file: String) =
            file.toVirtualFileByUrlOrNull()?.let { contextForFile(it) }

        private fun getJavaContextProvider(providers: Array<out ContextProvider>) =
            providers.firstOrNull { it is JavaContextProvider }

        fun register(vararg contextProviders: ContextProvider) {
            // The compare-and-set lets only the first call act. Later calls are ignored, whatever
            // providers they pass. Among the arguments, only a Java provider is wired to the
            // flags.
            if (isRegistered.compareAndSet(false, true)) {
                getJavaContextProvider(contextProviders)?.let { javaContextProvider ->
                    featureFlagService.onFeatureFlags {
                        if (isJavaContextEnabled(it)) {
                            register(javaContextProvider)
                        } else {
                            unregister(javaContextProvider)
                        }
                    }
                }
                // The update listener is installed even when no Java provider was passed.
                registerContextUpdateRequestListener()
            }
        }

        private fun register(provider: ContextProvider) {
            // computeIfAbsent runs init and the service registration once per id while the entry
            // exists. After an unregister removes it, re-enabling runs init again on the same
            // provider.
            contextProviders.computeIfAbsent(provider.id) {
                provider.init(scope)
                contextProviderService.registerProviders(
                    RegisterContextProvidersCommand(
                        listOf(RegisterContextProviderRequest(provider.id, listOf(provider.selector))),
                    ),
                )

                provider
            }
        }

        private fun unregister(provider: ContextProvider) {
            // The unregister command is sent to the service even if the provider was never
            // registered.
            contextProviders.remove(provider.id)
            contextProviderService.unregisterProviders(
                UnregisterContextProvidersCommand(
                    listOf(UnregisterContextProviderRequest(provider.id)),
                ),
            )
        }

        /**
         * For a given file checks if there is an available context provider and tries to retrieve context for the file.
         * @param providerId The ID of the context provider to use.
         * @param file The file to get context for
         * @return The provided context or null if no provider is registered or it has no context for the file
         */
        private fun contextForFile(providerId: String, file: VirtualFile): ProvidedContexts? =
            contextProviders[providerId]?.let { contextProvider ->
                contextProvider.contextForFile(file)?.let { contextResult ->
                    when (contextResult) {
                        is FileContextResult.Success ->
                            toProvidedContext(contextResult.context, providerId)
                        is FileContextResult.Updating -> {
                            // This replaces any earlier channel for the same provider and URI. The
                            // entry is not removed here.
                            contextUpdates[ContextUpdateKey(providerId, file.getUri())] = contextResult.updates
                            updatingProvidedContext(providerId)
                        }
                    }
                }
            }

        private fun toProvidedContext(items: List<ContextItem>, providerId: String) =
            ProvidedContexts(listOf(ProvidedContext(providerId, items)))

        // The second list names providers whose context is still updating, so a caller gets no
        // items but can tell which providers are pending.
        private fun updatingProvidedContext(providerId: String) = ProvidedContexts(emptyList(), listOf(providerId))

        private fun registerContextUpdateRequestListener() =
            contextProviderService.onContextUpdateRequest { request ->
                val key = ContextUpdateKey(request.providerId, request.textDocument.uri)
                // Requests with no stored channel for their provider and URI are ignored. Handling
                // is launched on the scope so the listener returns without waiting.
                contextUpdates[key]?.let { updates -> scope.launch { handleContextUpdate(updates, request, key) } }
            }
    }
}
