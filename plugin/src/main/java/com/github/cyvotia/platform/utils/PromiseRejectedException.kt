package com.github.cyvotia.platform.utils

/**
 * The cause given for a request whose promise was rejected.
 */
class PromiseRejectedException : Exception("The promise was rejected")
