/*
 * Wraps one error message string, which Step.setFailed stores on a step.
 */
package com.github.cyvotia.edit.conversation.agent.rpc.message

data class StepError(val message: String)
