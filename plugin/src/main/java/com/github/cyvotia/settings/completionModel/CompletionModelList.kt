package com.github.cyvotia.settings.completionModel

import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.TimeUnit

/**
 * The models the language server offers for completions, as (display name, model id) pairs; none
 * when the server cannot be asked.
 */
object CompletionModelList {
    private val LOG = Logger.getInstance(CompletionModelList::class.java)
    private const val COMPLETION_SCOPE = "completion"

    fun getCompletionModelList(): List<Pair<String, String>> = try {
        CopilotAgentProcessService.getInstance().executeCommand(CompletionModelsCommand()).get(10, TimeUnit.SECONDS)
            .filter { COMPLETION_SCOPE in it.scopes }
            .map { it.modelName to it.id }
    } catch (e: Exception) {
        LOG.warn("The completion models could not be listed", e)
        emptyList()
    }
}
