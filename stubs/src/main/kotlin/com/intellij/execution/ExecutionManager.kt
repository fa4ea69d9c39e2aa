// Stand-in for the host IDE's ExecutionManager: the topic on which runs are announced (this host starts none).
package com.intellij.execution

import com.intellij.util.messages.Topic

object ExecutionManager {
    @JvmField
    val EXECUTION_TOPIC = Topic("configuration executed", ExecutionListener::class.java)
}
