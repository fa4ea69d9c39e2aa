package com.github.cyvotia.chat.models

import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotModel
import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotModelsCommand
import com.github.cyvotia.chat.input.ModelScope
import com.github.cyvotia.chat.session.persistence.ChatSessionPersistenceService
import com.github.cyvotia.lang.agent.CopilotAgentProcessService
import java.util.concurrent.ConcurrentHashMap

/**
 * The models the language server offers, and the one picked for each scope. The picks, and the
 * store that keeps them (the chat's, handed over by its input), are shared by every instance.
 */
class CopilotModelService(
    private val agent: CopilotAgentProcessService = CopilotAgentProcessService.getInstance(),
) {
    var persistenceService: ChatSessionPersistenceService?
        get() = store
        set(value) {
            store = value
        }

    /** Asks the language server; throws when it does not answer in time. */
    fun getModels(): List<CopilotModel> = agent.executeCommand(CopilotModelsCommand()).blockingGet(MODELS_TIMEOUT_MS)?.toList().orEmpty()

    fun setDefaultModel(scope: ModelScope, model: CopilotModel) {
        defaultModels[scope] = model
    }

    fun getDefaultModel(scope: ModelScope): CopilotModel? = defaultModels[scope]

    private companion object {
        const val MODELS_TIMEOUT_MS = 5000
        val defaultModels = ConcurrentHashMap<ModelScope, CopilotModel>()
        @Volatile
        var store: ChatSessionPersistenceService? = null
    }
}

/** The models offered in the scope, by its string form (see [ModelScope.toString]). */
fun CopilotModelService.getCopilotModelsByScope(scope: String): List<CopilotModel> = getModels().filter { scope in it.scopes }

/** The chat model of the family; null when there is none. */
fun CopilotModelService.getChatCopilotModelByModelFamily(modelFamily: String): CopilotModel? =
    getCopilotModelsByScope(ModelScope.CHAT_PANEL.toString()).firstOrNull { it.modelFamily == modelFamily }
