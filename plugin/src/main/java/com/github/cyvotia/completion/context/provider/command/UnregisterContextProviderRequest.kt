/*
 * One provider id to remove in the unregister command.
 */
package com.github.cyvotia.completion.context.provider.command

data class UnregisterContextProviderRequest(val id: String)
