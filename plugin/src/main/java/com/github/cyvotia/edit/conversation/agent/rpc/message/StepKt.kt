@file:JvmName("StepKt")

package com.github.cyvotia.edit.conversation.agent.rpc.message

/**
 * The spread copies the array, but the Step objects stay shared and mutable.
 */
fun Steps(vararg step: Step): List<Step> {
    return listOf(*step)
}
