package com.github.cyvotia.chat.conversation.agent.rpc.message

import com.google.gson.annotations.SerializedName

/**
 * A step the agent takes for an answer; status is "running", "completed", "failed" or
 * "cancelled".
 */
data class Step(
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("status")
    var status: String,
    @SerializedName("error")
    var error: StepError? = null,
) {
    val isRunning: Boolean
        get() = status == "running"

    /**
     * Setting an error marks the step failed.
     */
    var failed: StepError?
        get() = error.takeIf { status == "failed" }
        set(value) {
            status = "failed"
            error = value
        }
}
