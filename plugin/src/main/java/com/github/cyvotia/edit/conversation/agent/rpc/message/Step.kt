/*
 * Models one step as an id, title, optional description, a mutable status string and an optional
 * error. The is-checks compare status against the same four literals the setters write, so any
 * other status string makes all four checks false and all four not-checks true.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.message

data class Step(
    val id: String,
    val title: String,
    val description: String? = null,
    var status: String,
    var error: StepError? = null
) {
    fun isRunning(): Boolean {
        return status == "running"
    }

    fun isCompleted(): Boolean {
        return status == "completed"
    }

    fun isFailed(): Boolean {
        return status == "failed"
    }

    fun isCancelled(): Boolean {
        return status == "cancelled"
    }

    fun isNotRunning(): Boolean {
        return !isRunning()
    }

    fun isNotCompleted(): Boolean {
        return !isCompleted()
    }

    fun isNotFailed(): Boolean {
        return !isFailed()
    }

    fun isNotCancelled(): Boolean {
        return !isCancelled()
    }

    fun setRunning() {
        status = "running"
    }

    fun setCompleted() {
        status = "completed"
    }

    /**
     * Only failure records an error; the other setters leave any earlier error in place.
     */
    fun setFailed(error: StepError) {
        status = "failed"
        this.error = error
    }

    fun setCancelled() {
        status = "cancelled"
    }
}

fun Steps(vararg step: Step): List<Step> {
    return listOf(*step)
}
