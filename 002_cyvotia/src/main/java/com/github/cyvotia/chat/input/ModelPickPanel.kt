package com.github.cyvotia.chat.input

import com.github.cyvotia.chat.conversation.agent.rpc.command.CopilotModel
import com.github.cyvotia.chat.models.CopilotModelService
import com.github.cyvotia.chat.models.getCopilotModelsByScope
import com.github.cyvotia.chat.session.persistence.ChatSessionPersistenceService
import com.github.cyvotia.util.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Model-picker combo box.
 *
 * Polls the model service for up to ten seconds until models for this panel's
 * scope are available, then fills in the items.
 */
class ModelPickPanel(
    private val copilotModelService: CopilotModelService,
    private var persistenceService: ChatSessionPersistenceService?,
    private val scope: ModelScope
) : ModelPickComboBox<CopilotModel>() {

    private val coroutineScope = CoroutineScope("ModelPickPanel")

    /** Models of this panel's scope, sorted for display. */
    private var models: List<CopilotModel> = fetchModel(scope.toString())

    init {
        isOpaque = false

        // Share the given persistence service with the model service, or take the model service's one.
        if (persistenceService != null) {
            copilotModelService.setPersistenceService(persistenceService!!)
        } else {
            persistenceService = copilotModelService.persistenceService
        }

        addActionListener {
            // Re-lays out the box so it fits the newly selected item.
            revalidate()
            repaint()
        }
        updateVisible()

        // Retry every 500 ms until models arrive or the timeout runs out.
        coroutineScope.launch(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            val timeout = 10000L
            // With a 500 ms wait after each empty result, the ten-second limit allows about twenty
            // fetches.
            while (System.currentTimeMillis() - startTime < timeout) {
                models = fetchModel(scope.toString())
                if (models.isEmpty()) {
                    delay(500)
                    continue
                }
                removeAllItems()
                models.forEach { addItem(it) }
                updateVisible()
                loadSelectedModel()

                // Persist selection changes to the model service.
                addActionListener {
                    if (selectedItem != null) {
                        copilotModelService.setDefaultModel(scope, selectedItem as CopilotModel)
                        persistenceService?.updateSelectedModel(scope, (selectedItem as CopilotModel).toString())
                    }
                }
                break
            }
        }
    }

    /**
     * Null while the box has no child components or the selection is not a CopilotModel.
     */
    fun selectedModel() = if (components.isEmpty()) null else (selectedItem as? CopilotModel)?.modelFamily

    fun loadModel() {
        // A visible box already holds models, so a refetch happens only after an earlier fetch
        // came back empty.
        if (!isVisible) {
            models = fetchModel(scope.toString())
            removeAllItems()
            models.forEach { addItem(it) }
            updateVisible()
        }
        loadSelectedModel()
    }

    private fun fetchModel(scope: String): List<CopilotModel> {
        return try {
            // Relies on CopilotModel being comparable, so the list shows in descending order; any
            // failure gives an empty list, which hides the panel.
            copilotModelService.getCopilotModelsByScope(scope).sortedByDescending { it }
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun updateVisible() {
        if (models.isEmpty()) {
            isVisible = false
        } else {
            isVisible = true
            if (scope == ModelScope.INLINE) {
                maxWidth = 300
            }
        }
    }

    private fun loadSelectedModel() {
        (copilotModelService.getDefaultModel(scope)?.modelName
            ?: persistenceService?.getSelectedModel(scope))?.let { defaultModel ->
            models.find { it.modelName == defaultModel }?.let { model ->
                selectedItem = model
            }
        }
    }
}
