/*
 * One provider entry for the register command, with its id and file selectors.
 */
package com.github.cyvotia.completion.context.provider.command

data class RegisterContextProviderRequest(val id: String, val selector: List<ContextProviderSelector>)
