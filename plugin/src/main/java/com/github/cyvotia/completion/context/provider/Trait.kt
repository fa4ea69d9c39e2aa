package com.github.cyvotia.completion.context.provider

/**
 * A named fact about the file, such as its language version.
 */
data class Trait(val name: String, val value: String) : ContextItem
