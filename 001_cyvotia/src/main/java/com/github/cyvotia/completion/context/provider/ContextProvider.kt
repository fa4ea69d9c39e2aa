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
import com.github.cyvotia.util.CoroutineScope
import com.intellij.openapi.vfs.VirtualFile

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope

interface ContextProvider {
    val id: String

    val selector: ContextProviderSelector

    fun init(scope: CoroutineScope)

    fun contextForFile(file: VirtualFile): List<ContextItem>?

    companion object {
        private val scope = CoroutineScope("ContextProvider")
        private val featureFlagService = FeatureFlagService

        private val contextProviderService: ContextProviderService = ContextProviderService()

        private val isRegistered = AtomicBoolean(false)
        private val contextProviders = ConcurrentHashMap<String, ContextProvider>()

        fun register(vararg contextProviders: ContextProvider) {
            // Only the first call has any effect. Later calls return at once, even if they pass
            // different providers.
            if (!isRegistered.compareAndSet(false, true)) {
                return
            }

            // Only a JavaContextProvider among the arguments is used; any other provider passed
            // here is never registered.
            val javaContextProvider = contextProviders.getJavaContextProvider()
            if (javaContextProvider != null) {
                // The callback can run on every flag update, so the provider is switched on or off
                // each time the flag changes.
                featureFlagService.onFeatureFlags { flags ->
                    if (flags.isJavaContextEnabled()) {
                        register(javaContextProvider)
                    } else {
                        unregister(javaContextProvider)
                    }
                }
            }
        }

        @JvmStatic
        fun contextForFile(file: VirtualFile): ProvidedContexts? {
            // Non-Java files return null without looking up any provider.
            if (!file.isJavaFile()) {
                return null
            }

            // The lookup only finds a provider whose own id equals JavaContextProvider.id.
            return contextForFile(JavaContextProvider.id, file)
        }

        @JvmStatic
        fun contextForFile(file: String): ProvidedContexts? =
            file.toVirtualFileByUrlOrNull()
                ?.let { contextForFile(it) }

        // Enabled by the feature flag or by the "copilot.java-context.enabled" system property
        private fun CopilotFeatureFlags.isJavaContextEnabled(): Boolean =
            isJavaContextProviderEnabled || runCatching {
                // Only an exact "true" or "false" is accepted; any other value or a failed read
                // counts as false.
                System.getProperty("copilot.java-context.enabled")?.toBooleanStrictOrNull() ?: false
            }.getOrDefault(false)

        private fun Array<out ContextProvider>.getJavaContextProvider(): ContextProvider? =
            firstOrNull { it is JavaContextProvider }

        private fun register(contextProvider: ContextProvider) {
            // computeIfAbsent makes enabling idempotent: init and the agent registration run once
            // per id while it stays registered. After unregister, enabling again runs init again
            // on the same instance.
            contextProviders.computeIfAbsent(contextProvider.id) {
                contextProvider.apply {
                    this.init(scope)
                    // The returned promise is not awaited, so the provider is in the map before
                    // the agent confirms it.
                    contextProviderService.registerProviders(
                        RegisterContextProvidersCommand(
                            providers = listOf(
                                RegisterContextProviderRequest(
                                    id = contextProvider.id,
                                    selector = listOf(contextProvider.selector)
                                )
                            )
                        )
                    )
                }
            }
        }

        private fun unregister(contextProvider: ContextProvider) {
            contextProviders.remove(contextProvider.id)
            // This is sent even if the id was never registered.
            contextProviderService.unregisterProviders(
                UnregisterContextProvidersCommand(
                    providers = listOf(UnregisterContextProviderRequest(contextProvider.id))
                )
            )
        }

        // Null when the provider is not registered or returns no items for the file.
        private fun contextForFile(providerId: String, file: VirtualFile): ProvidedContexts? {
            return contextProviders[providerId]
                ?.contextForFile(file)
                ?.let { ProvidedContexts(providedContexts = listOf(ProvidedContext(providerId, it))) }
        }
    }
}
