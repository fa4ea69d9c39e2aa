/*
 * Models a model policy request outcome: success, an error holding its cause, or a
 * rejected-promise error.
 */
package com.github.cyvotia.edit.conversation.agent

import com.github.cyvotia.platform.utils.PromiseRejectedException

sealed class CopilotModelPolicyResult {
    object Success : CopilotModelPolicyResult()
    open class Error(val cause: Throwable) : CopilotModelPolicyResult()
    class PromiseRejectedError : Error(PromiseRejectedException())
}
