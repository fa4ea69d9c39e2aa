package com.github.cyvotia.status

/** status is "OK" for a signed-in, authorized user, else the name of a CopilotStatus. */
data class CheckStatusResponse(val status: String, val user: String?)
