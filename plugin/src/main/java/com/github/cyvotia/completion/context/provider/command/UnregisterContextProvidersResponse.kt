/*
 * Empty response type of the unregister command, with no fields.
 */
package com.github.cyvotia.completion.context.provider.command

class UnregisterContextProvidersResponse
