package com.github.cyvotia.onboarding.pages

/**
 * A step to another page of the welcome guide, with the text of the link that takes it.
 */
class PageProgress(val label: String, val go: () -> Unit)
